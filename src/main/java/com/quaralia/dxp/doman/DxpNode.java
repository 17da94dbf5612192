package com.quaralia.dxp.doman;

import com.quaralia.core.BaseEntity;
import com.quaralia.core.annotation.Entity;

import java.io.Serializable;

/**
 * A DXP node. Other tables refer to it by nodeguid.
 */
@Entity(table = "dxp_node", id = "rowguid")
public class DxpNode extends BaseEntity implements Serializable
{
    private static final long serialVersionUID = 1L;
}
