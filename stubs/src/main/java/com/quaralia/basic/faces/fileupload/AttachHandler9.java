package com.quaralia.basic.faces.fileupload;

import java.io.Serializable;

/**
 * Stand-in for the framework's upload hooks: beforeSaveAttachToDB runs on the uploaded file and
 * may refuse to store it (false); afterSaveAttachToDB gets the stored attachment
 * (a FrameAttachStorage).
 */
public abstract class AttachHandler9 implements Serializable
{
    private static final long serialVersionUID = 1L;

    public abstract boolean beforeSaveAttachToDB(AttachStorage attach);

    public abstract void afterSaveAttachToDB(Object attach);
}
