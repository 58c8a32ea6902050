-- 测点表的替身（生产为 Oracle 视图 view_tspoint），H2 在每次建立连接时执行本脚本，可重复执行。
-- 新增测点：在下面追加一行 merge，data_type 取 DOUBLE、LONG、BOOLEAN、STRING 之一，
-- 并在 stubs/taos-tables.sql 中为它建表。
create table if not exists view_tspoint (
    id           varchar2(100) primary key,
    thing_type   varchar2(50),
    thing_id     varchar2(50),
    uniform_code varchar2(50),
    data_type    varchar2(20),
    tag          varchar2(200)
);

merge into view_tspoint key (id) values ('WT01_POWER', 'windturbine', 'WT01', 'AI130', 'DOUBLE', '1号风机有功功率');
merge into view_tspoint key (id) values ('WT01_SPEED', 'windturbine', 'WT01', 'AI022', 'DOUBLE', '1号风机风速');
merge into view_tspoint key (id) values ('WT01_STATE', 'windturbine', 'WT01', 'MI001', 'LONG', '1号风机状态');
merge into view_tspoint key (id) values ('WT01_FAULT', 'windturbine', 'WT01', 'DI001', 'BOOLEAN', '1号风机故障');
merge into view_tspoint key (id) values ('WT01_NOTE', 'windturbine', 'WT01', 'SI001', 'STRING', '1号风机备注');
merge into view_tspoint key (id) values ('WT02_POWER', 'windturbine', 'WT02', 'AI130', 'DOUBLE', '2号风机有功功率');
