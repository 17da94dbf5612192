-- Tables of the application itself (cockpit, norms, dxp, eia, data sources), created at start if missing.

CREATE TABLE IF NOT EXISTS cockpit (
    rowguid varchar(100) NOT NULL,
    cockpitname varchar(500),
    type varchar(100),
    createuser varchar(100),
    createou varchar(100),
    createtime datetime,
    watermark text,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_apicate (
    rowguid varchar(100) NOT NULL,
    categoryName varchar(500),
    ouguid varchar(100),
    OrderNum int,
    operateDate datetime,
    userguid varchar(100),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_apiinfo (
    rowguid varchar(100) NOT NULL,
    serviceName varchar(500),
    userguid varchar(100),
    ouguid varchar(100),
    requestType varchar(100),
    apiurltype varchar(100),
    apiUrl varchar(1000),
    contentType varchar(100),
    categoryGuid varchar(100),
    operateDate datetime,
    OrderNum int,
    method varchar(100),
    isPublic varchar(100),
    authUserguids text,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_authorization (
    rowguid varchar(100) NOT NULL,
    createuser varchar(100),
    authtime datetime,
    authguid varchar(100),
    authtype varchar(100),
    userguid varchar(100),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_card (
    rowguid varchar(100) NOT NULL,
    NormDomain varchar(500),
    CardName varchar(500),
    TemplateGuid varchar(100),
    CardPreviewUrl longtext,
    Remark text,
    cardHeight double,
    OrderNum int,
    UserGuids text,
    ReturnChartCode text,
    CardType varchar(100),
    liableperguid varchar(100),
    leaderguid varchar(100),
    groupleaderguid varchar(100),
    deputygroupleaderguid varchar(100),
    liableouguid varchar(100),
    groupmemberguids text,
    cardColor varchar(100),
    isPublic varchar(100),
    specialclassguid varchar(100),
    themeguid varchar(100),
    accessCount int DEFAULT 0,
    forwardCount int DEFAULT 0,
    subscribeCount int DEFAULT 0,
    searchCount int DEFAULT 0,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_card_model_relation (
    rowGuid varchar(100) NOT NULL,
    cardGuid varchar(100),
    modelGuid varchar(100),
    cardDataGuid varchar(100),
    cardDataType varchar(100),
    PRIMARY KEY (rowGuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_card_norm (
    rowguid varchar(100) NOT NULL,
    CardGuid varchar(100),
    NormGuid varchar(100),
    OrderNum int,
    label varchar(500),
    normtype varchar(100),
    themename varchar(500),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_card_norm_dim (
    rowguid varchar(100) NOT NULL,
    cardguid varchar(100),
    cardnormguid varchar(100),
    ordernum int,
    label varchar(500),
    dim varchar(500),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_card_norm_map (
    rowguid varchar(100) NOT NULL,
    cardnormguid varchar(100),
    showfield varchar(500),
    mapfield varchar(500),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_card_norm_relation (
    rowGuid varchar(100) NOT NULL,
    modelRelationGuid varchar(100),
    cardDataGuid varchar(100),
    normType varchar(100),
    normGuid varchar(100),
    unit varchar(500),
    PRIMARY KEY (rowGuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_card_norm_relation_field (
    rowGuid varchar(100) NOT NULL,
    relationGuid varchar(100),
    fieldType varchar(100),
    fieldKey varchar(500),
    fieldValue text,
    PRIMARY KEY (rowGuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_card_norm_result (
    rowguid varchar(100) NOT NULL,
    cardNormGuid varchar(100),
    normGuid varchar(100),
    normtype varchar(100),
    resultjson longtext,
    FieldCount double,
    FieldDim varchar(500),
    FieldDim2 varchar(500),
    FieldTimewindow varchar(100),
    ouGuid varchar(100),
    sortnum int,
    FieldDim3 varchar(500),
    FieldDim4 varchar(500),
    FieldDim5 varchar(500),
    checkGuid varchar(100),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_card_norm_result_check (
    rowGuid varchar(100) NOT NULL,
    cardguid varchar(100),
    createDate datetime,
    applyDate datetime,
    applyStatus varchar(100),
    cardareasummary text,
    pviGuid varchar(100),
    PRIMARY KEY (rowGuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_card_notes (
    rowguid varchar(100) NOT NULL,
    NormDomain varchar(500),
    CardName varchar(500),
    cardguid varchar(100),
    notes text,
    createuserguid varchar(100),
    createouguid varchar(100),
    operatedate datetime,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_card_specialclass (
    rowguid varchar(100) NOT NULL,
    className varchar(500),
    liableouguid varchar(100),
    liableperguid varchar(100),
    leaderguid varchar(100),
    groupleaderguid varchar(100),
    deputygroupleaderguid varchar(100),
    groupmemberguids text,
    CreateTime datetime,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_card_statistics (
    cardGuid varchar(100) NOT NULL,
    subscribeCount bigint,
    forwardCount bigint,
    searchCount bigint,
    accessCount bigint,
    PRIMARY KEY (cardGuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_card_template (
    rowguid varchar(100) NOT NULL,
    ChartName varchar(500),
    ChartIcon varchar(500),
    SingleNormCount int,
    SeveralNormCount int,
    Remark text,
    OrderNum int,
    UseCount int,
    ChartPreviewUrl longtext,
    ChartType varchar(100),
    ChartCode text,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_card_template_js (
    rowguid varchar(100) NOT NULL,
    ChartName varchar(500),
    ChartIcon varchar(500),
    DetailIcon varchar(500),
    smallprogramid varchar(100),
    remark text,
    OrderNum int,
    paramter text,
    status varchar(100),
    descnum int,
    normnum int,
    normlist text,
    url varchar(1000),
    areaType varchar(100),
    infoCategoryNum varchar(100),
    createou varchar(100),
    createuser varchar(100),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_column (
    rowguid varchar(100) NOT NULL,
    apicode varchar(100),
    createuser varchar(100),
    createou varchar(100),
    createtime datetime,
    status varchar(100),
    OrderNum int,
    ColumnName varchar(500),
    cockpitguid varchar(100),
    Remark text,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_feedback_norm (
    rowguid varchar(100) NOT NULL,
    feedbackTitle varchar(500),
    feedbackDescribe text,
    submitter varchar(100),
    submitOu varchar(100),
    submitTime datetime,
    status varchar(100),
    cockpitGuid varchar(100),
    columnGuid varchar(100),
    projectCateGuid varchar(100),
    projectGuid varchar(100),
    plateGuid varchar(100),
    cardCateGuid varchar(100),
    cardGuid varchar(100),
    normGuid varchar(100),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_feedback_norm_history (
    rowguid varchar(100) NOT NULL,
    feedbackGuid varchar(100),
    feedbackPerson varchar(100),
    feedbackDescribe text,
    feedBackTime datetime,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_info_category (
    rowguid varchar(100) NOT NULL,
    categoryname varchar(500),
    categorynum varchar(100),
    parentguid varchar(100),
    OrderNum int,
    createuserguid varchar(100),
    createouguid varchar(100),
    belongouguid varchar(100),
    operatedate datetime,
    createtime datetime,
    remark text,
    status varchar(100),
    isleaf varchar(100),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_info_detail (
    rowguid varchar(100) NOT NULL,
    categoryguid varchar(100),
    title varchar(500),
    content longtext,
    OrderNum int,
    createuserguid varchar(100),
    createouguid varchar(100),
    belongouguid varchar(100),
    pubtime datetime,
    edittime datetime,
    infotype varchar(100),
    titletype varchar(100),
    overview text,
    attach text,
    titlepic varchar(500),
    listpic varchar(500),
    url varchar(1000),
    status varchar(100),
    publishdate datetime,
    publishenddate datetime,
    istop varchar(100),
    isrecommend varchar(100),
    pviguid varchar(100),
    belongfield varchar(100),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_info_detail_review (
    rowguid varchar(100) NOT NULL,
    infoguid varchar(100),
    imgguid varchar(100),
    reviewuserguid varchar(100),
    reviewusername varchar(500),
    handlestatus varchar(100),
    reviewtime datetime,
    handletime datetime,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_job_log (
    rowguid varchar(50) NOT NULL,
    jobStartTime datetime,
    jobEndTime datetime,
    jobStatus varchar(100),
    normGuid varchar(100),
    normName varchar(500),
    jobLog longtext,
    batchGuid varchar(100),
    historyVersion varchar(100),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_mobile_card (
    rowguid varchar(100) NOT NULL,
    cardName varchar(500),
    cardCateGuid varchar(100),
    apiCode varchar(100),
    remark text,
    belongOuGuid varchar(100),
    plateGuid varchar(100),
    liableperguid varchar(100),
    telephone varchar(100),
    status varchar(100),
    orderNum int,
    cardModelGuid varchar(100),
    normSetGuid varchar(100),
    normguids text,
    cardareasummary text,
    process varchar(100),
    liableperson varchar(100),
    updatedate datetime,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_mobile_card_cate (
    rowguid varchar(100) NOT NULL,
    plateGuid varchar(100),
    cardCateName varchar(500),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_mobile_plate (
    rowGuid varchar(100) NOT NULL,
    projectGuid varchar(100),
    plateName varchar(500),
    orderNum int,
    remark text,
    status varchar(100),
    createUserGuid varchar(100),
    belongOuGuid varchar(100),
    apicode varchar(100),
    PRIMARY KEY (rowGuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_monitor (
    rowguid varchar(100) NOT NULL,
    projectguid varchar(100),
    userguid varchar(100),
    createtime datetime,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_monitor_norm (
    rowguid varchar(100) NOT NULL,
    userguid varchar(100),
    normguid varchar(100),
    createtime datetime,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_norm (
    rowguid varchar(50) NOT NULL,
    normdomain varchar(500),
    normname varchar(100),
    normtype varchar(50),
    lastupdatetime datetime,
    status varchar(10),
    remark text,
    datatableguid varchar(50),
    datafieldguid varchar(100),
    datafieldnamecn varchar(500),
    datafieldnameen varchar(500),
    groupbytype varchar(50),
    timefieldguid varchar(50),
    dimtableguid varchar(50),
    dimfieldguid varchar(50),
    dimfieldnamecn varchar(50),
    dimfieldnameen varchar(50),
    dimtableguid2 varchar(50),
    DimTableNameCN2 varchar(500),
    DimTableNameEN2 varchar(500),
    dimfieldguid2 varchar(50),
    dimfieldnamecn2 varchar(50),
    dimfieldnameen2 varchar(50),
    relatelist text,
    filterlist text,
    generatesql longtext,
    timewindow varchar(10),
    normboid varchar(50),
    normurl varchar(50),
    normcharttype varchar(50),
    DataTableNameCN varchar(500),
    DataTableNameEN varchar(500),
    DimTableNameCN varchar(500),
    DimTableNameEN varchar(500),
    IsNeedWarning varchar(100),
    CreateUserGuid varchar(100),
    CreateTime datetime,
    TimeFieldNameCN varchar(500),
    TimeFieldNameEN varchar(500),
    SubscribeCount int DEFAULT 0,
    CollectCount int DEFAULT 0,
    LikeCount int DEFAULT 0,
    ShareCount int,
    CommentCount int,
    SearchCount int,
    DetailCount int,
    Normanchor text,
    OrderNum int,
    liableperson varchar(50),
    liableou varchar(50),
    datasourcesys varchar(50),
    lastupdatedate datetime,
    tasktiming varchar(100),
    intervalseconds varchar(100),
    intervalminutes varchar(100),
    hour varchar(100),
    minutes varchar(100),
    weekday varchar(100),
    dayofmonth varchar(100),
    xxlJobId varchar(50),
    datasourceid varchar(100),
    dimdatasourceid varchar(100),
    configtype varchar(100),
    statisticsCycle varchar(100),
    isCumsum varchar(100),
    resultCount int,
    sortOrder varchar(100),
    sortColumn varchar(500),
    rightControl varchar(100),
    rightControlField varchar(500),
    rightControlFieldNameEn varchar(500),
    rightControlFieldFieldNameCn varchar(500),
    isOpen varchar(100),
    apiguid varchar(100),
    apiparams text,
    apifilter text,
    matchmap text,
    apiresult text,
    headers text,
    flowguid varchar(100),
    flowJdbcUrl varchar(1000),
    normSource varchar(100),
    apicode varchar(100),
    setguid varchar(100),
    unit varchar(500),
    needCheck varchar(100),
    previousguid varchar(100),
    belongouguid varchar(100),
    charttype varchar(100),
    xaxis text,
    legend text,
    jhfs varchar(100),
    operationperson varchar(50),
    phone varchar(100),
    isapifilter varchar(100),
    baseouguid varchar(100),
    businessexplain text,
    normSourceBasis text,
    sharetype varchar(100),
    safelevel varchar(100),
    generatesqlhide longtext,
    searchnum int,
    visitnum int,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_norm_apply (
    rowguid varchar(50) NOT NULL,
    applyuserguid varchar(50),
    applyusername varchar(50),
    applyouguid varchar(50),
    status varchar(100),
    reason text,
    operatedate datetime,
    pviguid varchar(100),
    normguid varchar(100),
    setguid varchar(100),
    toouguid varchar(100),
    normNum varchar(100),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_norm_comment (
    rowguid varchar(100) NOT NULL,
    OperateDate datetime,
    UserGuid varchar(100),
    NormGuid varchar(100),
    IsOpen varchar(100),
    Content text,
    Feedback text,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_norm_fieldname (
    rowguid varchar(50) NOT NULL,
    normguid varchar(100),
    fieldcountname varchar(500),
    fielddimname varchar(500),
    fielddim2name varchar(500),
    fielddim3name varchar(500),
    fielddim4name varchar(500),
    fielddim5name varchar(500),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_norm_history_version (
    rowguid varchar(50) NOT NULL,
    normdomain varchar(100),
    normname varchar(100),
    normtype varchar(50),
    lastupdatetime datetime,
    status varchar(10),
    remark text,
    datatableguid varchar(50),
    datafieldguid varchar(100),
    datafieldnamecn varchar(500),
    datafieldnameen varchar(500),
    groupbytype varchar(50),
    timefieldguid varchar(50),
    dimtableguid varchar(50),
    dimfieldguid varchar(50),
    dimfieldnamecn varchar(50),
    dimfieldnameen varchar(50),
    dimtableguid2 varchar(50),
    DimTableNameCN2 varchar(500),
    DimTableNameEN2 varchar(500),
    dimfieldguid2 varchar(50),
    dimfieldnamecn2 varchar(50),
    dimfieldnameen2 varchar(50),
    relatelist text,
    filterlist text,
    generatesql longtext,
    timewindow varchar(10),
    normboid varchar(50),
    normurl varchar(50),
    normcharttype varchar(50),
    DataTableNameCN varchar(500),
    DataTableNameEN varchar(500),
    DimTableNameCN varchar(500),
    DimTableNameEN varchar(500),
    IsNeedWarning varchar(100),
    CreateUserGuid varchar(100),
    CreateTime datetime,
    TimeFieldNameCN varchar(500),
    TimeFieldNameEN varchar(500),
    SubscribeCount int,
    CollectCount int,
    LikeCount int,
    ShareCount int,
    CommentCount int,
    SearchCount int,
    DetailCount int,
    Normanchor text,
    OrderNum int,
    liableperson varchar(50),
    liableou varchar(50),
    datasourcesys varchar(50),
    lastupdatedate datetime,
    tasktiming varchar(100),
    intervalseconds varchar(100),
    intervalminutes varchar(100),
    hour varchar(100),
    minutes varchar(100),
    weekday varchar(100),
    dayofmonth varchar(100),
    xxlJobId varchar(50),
    datasourceid varchar(100),
    dimdatasourceid varchar(100),
    configtype varchar(100),
    statisticsCycle varchar(100),
    isCumsum varchar(100),
    resultCount int,
    sortOrder varchar(100),
    sortColumn varchar(500),
    rightControl varchar(100),
    rightControlField varchar(500),
    rightControlFieldNameEn varchar(500),
    rightControlFieldFieldNameCn varchar(500),
    isOpen varchar(100),
    apiguid varchar(100),
    apiparams text,
    apifilter text,
    matchmap text,
    apiresult text,
    operateType int,
    historyVersion varchar(100),
    normguid varchar(100),
    unit varchar(500),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_norm_log (
    rowguid varchar(100) NOT NULL,
    OperateDate datetime,
    PlateGuid varchar(100),
    PlateName varchar(500),
    NormGuid varchar(100),
    NormName varchar(500),
    UserGuid varchar(100),
    OperateType varchar(100),
    cardguid varchar(100),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_norm_noright (
    rowguid varchar(100) NOT NULL,
    NormGuid varchar(100),
    UserGuid varchar(100),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_norm_notes (
    rowguid varchar(100) NOT NULL,
    NormName varchar(500),
    normguid varchar(100),
    notes text,
    createuserguid varchar(100),
    receiveuserguid varchar(100),
    receiveouguid varchar(100),
    createouguid varchar(100),
    operatedate datetime,
    receivedate datetime,
    status varchar(100),
    iscancel varchar(100),
    attachguid varchar(100),
    cockpitGuid varchar(100),
    columnGuid varchar(100),
    projectCateGuid varchar(100),
    projectGuid varchar(100),
    plateGuid varchar(100),
    cardCateGuid varchar(100),
    cardGuid varchar(100),
    isread varchar(100),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_norm_operate (
    rowguid varchar(100) NOT NULL,
    OperateDate datetime,
    UserGuid varchar(100),
    UserName varchar(100),
    NormGuid varchar(100),
    IsSubscribe varchar(100),
    IsCollect varchar(100),
    IsLike varchar(100),
    cardguid varchar(100),
    isTop varchar(100),
    OrderNum int,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
-- also gives the column to a cockpit_norm_operate table that lacks it
ALTER TABLE cockpit_norm_operate ADD COLUMN IF NOT EXISTS OrderNum int;

CREATE TABLE IF NOT EXISTS cockpit_norm_push (
    rowguid varchar(50) NOT NULL,
    normguid varchar(100),
    createTime datetime,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_norm_result (
    rowguid varchar(100) NOT NULL,
    OperateDate datetime,
    NormGuid varchar(100),
    normtype varchar(100),
    resultjson longtext,
    FieldCount double,
    FieldDim varchar(500),
    FieldDim2 varchar(500),
    FieldTimewindow varchar(100),
    ouGuid varchar(100),
    sortnum int,
    batchGuid varchar(100),
    FieldDim3 varchar(500),
    FieldDim4 varchar(500),
    FieldDim5 varchar(500),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_norm_result_check (
    rowguid varchar(100) NOT NULL,
    createDate datetime,
    applyDate datetime,
    normGuid varchar(100),
    applyStatus varchar(100),
    pviGuid varchar(100),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_norm_result_check_relation (
    rowguid varchar(100) NOT NULL,
    OperateDate datetime,
    NormGuid varchar(100),
    normtype varchar(100),
    resultjson longtext,
    FieldCount double,
    FieldDim varchar(500),
    FieldDim2 varchar(500),
    FieldDim3 varchar(500),
    FieldDim4 varchar(500),
    FieldDim5 varchar(500),
    FieldTimewindow varchar(100),
    ouGuid varchar(100),
    sortnum int,
    checkGuid varchar(100),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_norm_result_history (
    rowguid varchar(100) NOT NULL,
    OperateDate datetime,
    NormGuid varchar(100),
    normtype varchar(100),
    resultjson longtext,
    FieldCount double,
    FieldDim varchar(500),
    FieldDim2 varchar(500),
    FieldTimewindow varchar(100),
    ouGuid varchar(100),
    sortnum int,
    batchGuid varchar(100),
    historyVersion varchar(100),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_norm_score (
    rowGuid varchar(100) NOT NULL,
    normGuid varchar(100),
    normName varchar(500),
    score double,
    userGuid varchar(100),
    PRIMARY KEY (rowGuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_norm_score_history (
    rowguid varchar(50) NOT NULL,
    attachGuid varchar(50),
    batch bigint,
    createTime datetime,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_norm_set (
    rowguid varchar(50) NOT NULL,
    normsetname varchar(100),
    apicode varchar(100),
    remark text,
    CreateUserGuid varchar(100),
    belongouguid varchar(100),
    CreateTime datetime,
    setSource varchar(100),
    isOpen varchar(100),
    parentguid varchar(100),
    previousguid varchar(100),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_norm_set_apply (
    rowguid varchar(100) NOT NULL,
    setguid varchar(100),
    applyReason text,
    applyUserGuid varchar(100),
    applyOuGuid varchar(100),
    checkUserGuid varchar(100),
    applyTime datetime,
    applyStatus varchar(100),
    applyType varchar(100),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_norm_set_relate (
    rowguid varchar(50) NOT NULL,
    normname varchar(500),
    normguid varchar(100),
    setguid varchar(100),
    normsetname varchar(500),
    CreateUserGuid varchar(100),
    CreateTime datetime,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_norm_subscribe (
    rowguid varchar(100) NOT NULL,
    normGuid varchar(100),
    subscriber varchar(100),
    subscribeOu varchar(100),
    subscribeTime datetime,
    cockpitGuid varchar(100),
    columnGuid varchar(100),
    projectCateGuid varchar(100),
    projectGuid varchar(100),
    plateGuid varchar(100),
    cardCateGuid varchar(100),
    cardGuid varchar(100),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_normdomain (
    rowGuid varchar(100) NOT NULL,
    normdomainNum varchar(100),
    normdomainName varchar(500),
    orderNum int,
    description text,
    isOpen varchar(100),
    apicode varchar(100),
    CreateTime datetime,
    CreateUserGuid varchar(100),
    belongouguid varchar(100),
    PRIMARY KEY (rowGuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_plate (
    rowguid varchar(100) NOT NULL,
    ColumnGuid varchar(100),
    PlateName varchar(500),
    PlateType varchar(100),
    PlateIcon varchar(500),
    OrderNum int,
    PlateUrl varchar(500),
    Remark text,
    RoleGuids text,
    isPublic varchar(100),
    Status varchar(100),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_plate_cate (
    rowguid varchar(100) NOT NULL,
    PlateGuid varchar(100),
    CateName varchar(500),
    OrderNum int,
    Status varchar(100),
    CateCode varchar(100),
    UserGuids text,
    isPublic varchar(100),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_plate_cate_card (
    rowguid varchar(100) NOT NULL,
    PlateGuid varchar(100),
    CateGuid varchar(100),
    CateName varchar(500),
    CardGuid varchar(100),
    CardName varchar(500),
    OrderNum int,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_plate_cate_norm (
    rowguid varchar(100) NOT NULL,
    PlateGuid varchar(100),
    CateGuid varchar(100),
    NormGuid varchar(100),
    NormName varchar(500),
    OrderNum int,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_plate_column (
    rowguid varchar(100) NOT NULL,
    ColumnName varchar(500),
    ColumnIcon varchar(500),
    ColumnUrl varchar(500),
    OrderNum int,
    Remark text,
    Status varchar(100),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_project (
    rowguid varchar(100) NOT NULL,
    apicode varchar(100),
    createuser varchar(100),
    createou varchar(100),
    belongou varchar(100),
    createtime datetime,
    status varchar(100),
    OrderNum int,
    projectname varchar(500),
    cockpitguid varchar(100),
    columnguid varchar(100),
    projectcateguid varchar(100),
    sourcetype varchar(100),
    Remark text,
    screen text,
    isPublic varchar(100),
    liableperson varchar(100),
    phone varchar(100),
    normsetguid varchar(100),
    normguid varchar(100),
    projectmode varchar(100),
    program text,
    externalLinks text,
    projectType varchar(100),
    belongField varchar(100),
    pviguid varchar(100),
    bindtime datetime,
    applytime datetime,
    applyuserguid varchar(100),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_project_cate (
    rowguid varchar(100) NOT NULL,
    projectcatename varchar(500),
    columnguid varchar(100),
    dpresolution varchar(100),
    status varchar(100),
    OrderNum int,
    apicode varchar(100),
    pcateguid varchar(100),
    createuser varchar(100),
    createou varchar(100),
    createtime datetime,
    cockpitguid varchar(100),
    type varchar(100),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_redlight (
    rowguid varchar(100) NOT NULL,
    cockpitGuid varchar(100),
    columnGuid varchar(100),
    projectCateGuid varchar(100),
    projectGuid varchar(100),
    plateGuid varchar(100),
    cardCateGuid varchar(100),
    cardGuid varchar(100),
    status int,
    createTime datetime,
    expectedPerformanceTime datetime,
    launchUserGuid varchar(100),
    responseUserGuid varchar(100),
    title varchar(500),
    content text,
    normguid varchar(100),
    isPriority varchar(100),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_redlight_feedback (
    rowguid varchar(100) NOT NULL,
    redlightGuid varchar(100),
    feedbacktype int,
    feedbackUserGuid varchar(100),
    feedbackUserType int,
    feedbackTime datetime,
    content text,
    isread varchar(100),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_supervise (
    rowguid varchar(100) NOT NULL,
    cockpitguid varchar(100),
    supervisename varchar(500),
    launchuserguid varchar(100),
    responseuserguid varchar(100),
    starttime datetime,
    endtime datetime,
    content text,
    status int,
    createtime datetime,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_supervise_feeedback (
    rowguid varchar(100) NOT NULL,
    superviseguid varchar(100),
    feeedbackuserguid varchar(100),
    feeedbackusertype int,
    feeedbacktime datetime,
    content text,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_supervise_process (
    rowguid varchar(100) NOT NULL,
    superviseguid varchar(100),
    handletype int,
    handletime datetime,
    handleusertype int,
    handleuserguid varchar(100),
    handleouguid varchar(100),
    olddeadline datetime,
    newdeadline datetime,
    delayreason text,
    delayresult int,
    coordinateresult text,
    content text,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_warning_result (
    rowguid varchar(100) NOT NULL,
    NormGuid varchar(100),
    WarningruleGuid varchar(100),
    ComputeGuid varchar(100),
    UserGuid varchar(100),
    WarningTime datetime,
    Reason text,
    normResult text,
    IsHistory varchar(100),
    IsSend varchar(100),
    ishandled varchar(10),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_warningrule (
    rowguid varchar(50) NOT NULL,
    normguid varchar(50),
    rulename varchar(100),
    warningtype varchar(10),
    status varchar(10),
    lastwarningtime datetime,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_warningrule_compute (
    rowguid varchar(50) NOT NULL,
    warningruleguid varchar(50),
    fieldnameen varchar(50),
    fieldnameen2 varchar(50),
    computecontent text,
    roleguids text,
    userguids text,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cockpit_warningrule_compute_relation (
    rowguid varchar(100) NOT NULL,
    roleguid varchar(100),
    warningruleguid varchar(100),
    deleteuserguid varchar(100),
    canceluserguid varchar(100),
    computeguid varchar(100),
    userguid varchar(100),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS datasource (
    dsid bigint NOT NULL AUTO_INCREMENT,
    dstype varchar(100),
    dsname varchar(500),
    dsconnecttype varchar(100),
    dsdesc text,
    loginuser varchar(1000),
    loginpwd text,
    servername varchar(1000),
    dbname varchar(1000),
    connectionstring text,
    conntype varchar(100),
    belongOuGuid varchar(100),
    enablingOuGuid text,
    isOpen varchar(100),
    isshow varchar(10),
    isdesignshow varchar(10),
    isencry varchar(10),
    ordernumber int DEFAULT 0,
    PRIMARY KEY (dsid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS datasourceextendinfo (
    rowguid varchar(100) NOT NULL,
    datasourceid bigint,
    ouguid varchar(100),
    nodeguid varchar(100),
    contype varchar(100),
    schemaname varchar(500),
    zookeeperhostname varchar(500),
    zookeeperpath varchar(500),
    encode varchar(100),
    principal varchar(500),
    keytabAttachguid varchar(100),
    debeziumApiUrl varchar(500),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS dxp_flow_info (
    rowGuid varchar(100) NOT NULL,
    flowName varchar(500),
    flowConfig longtext,
    flowAttachGuid varchar(100),
    flowType varchar(100),
    nodeGuid varchar(100),
    generateStatus int,
    publishStatus int,
    sourceOuGuid varchar(100),
    targetOuGuid varchar(100),
    flowmd5 varchar(100),
    generateDate datetime,
    operateDate datetime,
    livyPath varchar(500),
    hdpType varchar(100),
    xms int,
    xmx int,
    groupGuid varchar(100),
    integrationType varchar(100),
    fromdsid bigint,
    targetdsid bigint,
    hivedsid int,
    hiveSql longtext,
    subscribetype varchar(100),
    fromtable varchar(500),
    targettable varchar(500),
    groupid varchar(100),
    msmqtype int,
    ouGuid varchar(100),
    baseOuGuid varchar(100),
    isDagChild tinyint(1),
    prestodsid int,
    PRIMARY KEY (rowGuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS dxp_kafka_topic (
    rowguid varchar(100) NOT NULL,
    topicname varchar(500),
    nodeguid varchar(100),
    groupguid varchar(100),
    datasourceid bigint,
    createdate datetime,
    stopdate datetime,
    status int,
    ordernum int,
    description text,
    partitions int,
    replication int,
    type int,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS dxp_kafka_topic_group (
    rowguid varchar(100) NOT NULL,
    groupname varchar(500),
    parentguid varchar(100),
    operatedate datetime,
    ordernum int,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS dxp_kafka_topic_right (
    rowguid varchar(100) NOT NULL,
    topicguid varchar(100),
    principal varchar(500),
    keytabAttachguid varchar(100),
    authorization varchar(100),
    groupname varchar(500),
    subscribedate datetime,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS dxp_model_jar (
    rowGuid varchar(100) NOT NULL,
    jarname varchar(500),
    importdate datetime,
    operatedate datetime,
    Hdfsdsid bigint,
    ordernum int,
    description text,
    PRIMARY KEY (rowGuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS dxp_model_subassembly (
    rowGuid varchar(100) NOT NULL,
    pluginName varchar(500),
    classpath varchar(500),
    iconsmall varchar(500),
    icon varchar(500),
    url varchar(1000),
    introduce text,
    groupguid varchar(100),
    orderNum int,
    enable tinyint(1),
    maxinputlinks int,
    PRIMARY KEY (rowGuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS dxp_model_tableimportinfo (
    rowGuid varchar(100) NOT NULL,
    flowConfig longtext,
    status int,
    importDate datetime,
    operateDate datetime,
    fromdsid bigint,
    targetdsid bigint,
    hivedsid int,
    fromtable varchar(500),
    targettable varchar(500),
    ouGuid varchar(100),
    baseOuGuid varchar(100),
    userguid varchar(100),
    type int,
    tablecount int,
    defaultFS varchar(500),
    nodeguid varchar(100),
    PRIMARY KEY (rowGuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS dxp_model_tablerelation (
    rowGuid varchar(100) NOT NULL,
    flowguid varchar(100),
    prestoDsid varchar(100),
    hiveDsid varchar(100),
    fromtablename varchar(500),
    targettablename varchar(500),
    PRIMARY KEY (rowGuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS dxp_node (
    rowguid varchar(100) NOT NULL,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS dxp_presto_hive_relate (
    rowguid varchar(100) NOT NULL,
    prestoDsId bigint,
    hiveDsId bigint,
    hdfsDsId bigint,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS eiatable_category (
    CATEGORYID bigint NOT NULL AUTO_INCREMENT,
    CATEGORYNUM varchar(100),
    CATEGORYNAME varchar(500),
    ParentCatalogGuid varchar(100),
    dsid varchar(100),
    zymlcatalogguid varchar(100),
    PRIMARY KEY (CATEGORYID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS index_model_attach (
    rowguid varchar(100) NOT NULL,
    attachguid varchar(100),
    name varchar(500),
    publishtime datetime,
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS mobile_cockpit_feedbackinfo (
    rowguid varchar(100) NOT NULL,
    type varchar(100),
    userId varchar(100),
    submit_time datetime,
    feedBackInfo text,
    tel varchar(100),
    status varchar(100),
    deal_time datetime,
    deal_userid varchar(100),
    deal_opinion text,
    isreadopinion varchar(100),
    cardguid varchar(100),
    PRIMARY KEY (rowguid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE OR REPLACE VIEW view_datasource AS
    SELECT s.dsid, s.dstype, s.dsname, s.dsconnecttype, s.dsdesc, s.conntype, s.loginuser, s.loginpwd,
        s.servername, s.dbname, s.connectionstring, e.ouguid, e.nodeguid, e.contype, e.schemaname,
        e.zookeeperhostname, e.zookeeperpath, e.encode, e.principal, e.keytabAttachguid, e.debeziumApiUrl
    FROM datasource s
    JOIN datasourceextendinfo e ON s.dsid = e.datasourceid;
