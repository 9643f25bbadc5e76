-- The kernel tables that the modules read: just the columns they use.
CREATE TABLE IF NOT EXISTS contract ( id int(11) NOT NULL auto_increment, title varchar(150) NOT NULL default '',
  comment varchar(255) NOT NULL default '', closesumma float NOT NULL default 0, mode tinyint(4) NOT NULL default 0,
  date1 date default NULL, date2 date default NULL, gr bigint NOT NULL default 0, PRIMARY KEY (id) );
CREATE TABLE IF NOT EXISTS contract_group ( id int(11) NOT NULL, title varchar(150) NOT NULL default '', PRIMARY KEY (id) );
CREATE TABLE IF NOT EXISTS contract_balance ( cid int(11) NOT NULL, yy int(11) NOT NULL, mm int(11) NOT NULL,
  summa1 float NOT NULL default 0, summa2 float NOT NULL default 0, summa3 float NOT NULL default 0,
  summa4 float NOT NULL default 0, PRIMARY KEY (cid, yy, mm) );
CREATE TABLE IF NOT EXISTS contract_account ( cid int(11) NOT NULL, yy int(11) NOT NULL, mm int(11) NOT NULL,
  sid int(11) NOT NULL, summa float NOT NULL default 0, PRIMARY KEY (cid, yy, mm, sid) );
CREATE TABLE IF NOT EXISTS service ( id int(11) NOT NULL auto_increment, title varchar(150) NOT NULL default '',
  mid int(11) NOT NULL default 0, PRIMARY KEY (id) );
CREATE TABLE IF NOT EXISTS contract_service ( cid int(11) NOT NULL, sid int(11) NOT NULL, KEY cid (cid) );
CREATE TABLE IF NOT EXISTS nas_service_link ( id int(11) NOT NULL auto_increment, nas_id int(11) NOT NULL default 0,
  sid int(11) NOT NULL default 0, param1 int(11) NOT NULL default 0, param2 int(11) NOT NULL default 0, PRIMARY KEY (id) );
CREATE TABLE IF NOT EXISTS user ( id int(11) NOT NULL auto_increment, login varchar(50) NOT NULL, name varchar(150) NOT NULL default '',
  pswd char(32) NOT NULL default '', PRIMARY KEY (id), UNIQUE KEY login (login) );
CREATE TABLE IF NOT EXISTS module ( id int(11) NOT NULL auto_increment, name varchar(50) NOT NULL,
  config_id int(11) NOT NULL default 0, PRIMARY KEY (id) );
CREATE TABLE IF NOT EXISTS module_config ( id int(11) NOT NULL auto_increment, mid int(11) NOT NULL default 0,
  dt datetime default NULL, title varchar(150) NOT NULL default '', uid int(11) NOT NULL default 0, config text, PRIMARY KEY (id) );
CREATE TABLE IF NOT EXISTS log_login_pswd ( dt datetime NOT NULL, uid int(11) NOT NULL default 0, mid int(11) NOT NULL default 0,
  lid int(11) NOT NULL default 0, KEY lid (mid, lid) );
CREATE TABLE IF NOT EXISTS address_city ( id int(11) NOT NULL auto_increment, title varchar(150) NOT NULL default '', PRIMARY KEY (id) );
CREATE TABLE IF NOT EXISTS address_street ( id int(11) NOT NULL auto_increment, title varchar(150) NOT NULL default '', PRIMARY KEY (id) );
CREATE TABLE IF NOT EXISTS address_area ( id int(11) NOT NULL auto_increment, title varchar(150) NOT NULL default '', PRIMARY KEY (id) );
CREATE TABLE IF NOT EXISTS address_quarter ( id int(11) NOT NULL auto_increment, title varchar(150) NOT NULL default '', PRIMARY KEY (id) );
-- The global RADIUS pairs of a module and the older dialup tables, read by dialup's
-- InsertRadiusInfo, DeleteRadiusInfo and GetContract.
CREATE TABLE IF NOT EXISTS radius_pair ( mid int(11) NOT NULL default 0, pair_name char(50) NOT NULL default '',
  pair_value char(255) NOT NULL default '', KEY mid (mid) );
CREATE TABLE IF NOT EXISTS dialup_user ( id int(11) NOT NULL auto_increment, cid int(11) NOT NULL default 0,
  session smallint(6) NOT NULL default 0, mid int(11) NOT NULL default 0, pswd char(32) NOT NULL default '',
  status tinyint(4) NOT NULL default 0, date1 date default NULL, date2 date default NULL, PRIMARY KEY (id) );
CREATE TABLE IF NOT EXISTS dialup_user_alias ( du_id int(11) NOT NULL default 0, login_alias char(128) NOT NULL default '',
  UNIQUE KEY alias (login_alias) );
CREATE TABLE IF NOT EXISTS dialup_radius_pair ( du_id int(11) NOT NULL default 0, pair_name char(50) NOT NULL default '',
  pair_value char(255) NOT NULL default '', KEY du_id (du_id) );
