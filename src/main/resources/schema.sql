create table sys_portal (code varchar primary key, name varchar);
create table sys_portal_layout (id varchar primary key, name varchar);
create table sys_site_map (id varchar primary key, pid varchar, portal_code varchar, url varchar,
    leaf boolean, sort_order int);
create table sys_shortcut_key (id varchar primary key, portal_code varchar, permission_code varchar);
