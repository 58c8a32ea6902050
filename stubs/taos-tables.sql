-- 涛思数据库替身（stubs/java/com/taosdata/jdbc/TSDBDriver.java）的建表脚本，每个测点一张表，
-- 表名为测点 id；驱动替身打开库时执行，可重复执行。point_time 为毫秒时间戳，
-- value_double 的类型随测点数据类型：DOUBLE 用 double，LONG 用 bigint，BOOLEAN 用 boolean，STRING 用 varchar。
create table if not exists WT01_POWER (point_time bigint primary key, value_double double);
create table if not exists WT01_SPEED (point_time bigint primary key, value_double double);
create table if not exists WT01_STATE (point_time bigint primary key, value_double bigint);
create table if not exists WT01_FAULT (point_time bigint primary key, value_double boolean);
create table if not exists WT01_NOTE (point_time bigint primary key, value_double varchar(1000));
create table if not exists WT02_POWER (point_time bigint primary key, value_double double);
