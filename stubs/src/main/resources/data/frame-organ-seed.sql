-- Seed rows of the organisation stand-in: a root OU and a child OU (each its own base OU), the roles
-- the code names, an administrator (admin / Admin@123) and a plain user (user1 / User@123).
-- Passwords are kept as SHA-256 hex.

INSERT IGNORE INTO frame_ou (ouguid, ouname, parentouguid, baseouguid, ordernumber) VALUES
    ('ou-root', '市人民政府', NULL, 'ou-root', 1),
    ('ou-child', '市大数据管理局', 'ou-root', 'ou-child', 2);

INSERT IGNORE INTO frame_role (roleguid, rolename) VALUES
    ('role-admin', 'adminGroup'),
    ('role-ouadmin', 'OuAdminGroup'),
    ('role-cockpitadmin', '驾驶舱管理员'),
    ('role-operator', '运营人员'),
    ('role-leader', '分管领导'),
    ('role-cockpitouadmin', '驾驶舱部门管理员');

INSERT IGNORE INTO frame_user (userguid, loginid, displayname, password, ouguid, mobile, title, ordernumber) VALUES
    ('user-admin', 'admin', '系统管理员', 'e86f78a8a3caf0b60d8e74e5942aa6d86dc150cd3c03338aef25b7d2d7e3acc7',
     'ou-root', '13800000001', '管理员', 1),
    ('user-user1', 'user1', '普通用户', '3e7c19576488862816f13b512cacf3e4ba97dd97243ea0bd6a2ad1642d86ba72',
     'ou-child', '13800000002', '科员', 2);

INSERT IGNORE INTO frame_user_role_relation (rowguid, userguid, roleguid) VALUES
    ('urr-admin-admin', 'user-admin', 'role-admin'),
    ('urr-admin-cockpitadmin', 'user-admin', 'role-cockpitadmin');
