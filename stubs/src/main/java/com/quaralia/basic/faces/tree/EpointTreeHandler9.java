package com.quaralia.basic.faces.tree;

import com.quaralia.basic.bizlogic.orga.ou.service.FrameOuService9;
import com.quaralia.basic.bizlogic.orga.user.service.FrameUserService9;
import com.quaralia.core.dto.base.TreeNode;
import com.quaralia.frame.service.organ.ou.entity.FrameOu;
import com.quaralia.frame.service.organ.user.entity.FrameUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the framework's organisation tree source: the children of a node of the OU tree.
 * Type 3 (the only one pages use) puts each OU's users below its sub-OUs; other types give OUs
 * only. Nodes carry the column "type" ("ou" or "user").
 */
public class EpointTreeHandler9 implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final int type;

    public EpointTreeHandler9(int type) {
        this.type = type;
    }

    /** The children of the OU (blank: the top OUs). */
    public List<TreeNode> children(String ouGuid, String pid) {
        FrameOuService9 ouService = new FrameOuService9();
        FrameUserService9 userService = new FrameUserService9();
        List<TreeNode> nodes = new ArrayList<>();
        for (FrameOu ou : ouService.listOUByGuid(ouGuid, 2)) {
            TreeNode node = new TreeNode();
            node.setId(ou.getOuguid());
            node.setPid(pid);
            node.setText(ou.getOuname());
            node.getColumns().put("type", "ou");
            node.setLeaf(ouService.listOUByGuid(ou.getOuguid(), 2).isEmpty()
                    && (type != 3 || userService.getUserCountByOuGuid(ou.getOuguid(), null, null, null, false, false,
                            false, 1) == 0));
            nodes.add(node);
        }
        if (type == 3 && ouGuid != null && !ouGuid.isEmpty()) {
            for (FrameUser user : userService.listUserByOuGuid(ouGuid, null, null, null, false, false, false, 1)) {
                TreeNode node = new TreeNode();
                node.setId(user.getUserGuid());
                node.setPid(pid);
                node.setText(user.getDisplayName());
                node.setLeaf(true);
                node.getColumns().put("type", "user");
                nodes.add(node);
            }
        }
        return nodes;
    }
}
