create table if not exists audit_state(stateId varchar(32), stateName varchar(100), module varchar(30));
create table if not exists state(state_id varchar(32), state_name varchar(100), belong varchar(30));
create table if not exists proposal_state(stateCode varchar(32), stateName varchar(100));
create table if not exists sys_role_menu(roleId varchar(32), menuId varchar(32));
create table if not exists sys_user_role(userId varchar(32), roleId varchar(32));
