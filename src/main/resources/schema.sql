-- Schema and seed data of the project (MariaDB, lower_case_table_names=1), loaded once into an
-- empty database by scripts/db.sh. Seed login: admin / 000000 (corporation 'platform').
SET NAMES utf8mb4;
ALTER DATABASE CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
SET default_storage_engine=InnoDB;

-- system
CREATE TABLE sm_corporation_info (
  id BIGINT NOT NULL PRIMARY KEY, account VARCHAR(64), name VARCHAR(200), short_name VARCHAR(100),
  english_name VARCHAR(200), slogan VARCHAR(500), logo VARCHAR(500), province_code VARCHAR(20),
  city_code VARCHAR(20), county_code VARCHAR(20), linkman VARCHAR(100), address VARCHAR(500),
  postcode VARCHAR(20), phone_nbr VARCHAR(50), fax VARCHAR(50), email VARCHAR(100),
  website VARCHAR(200), org_nature VARCHAR(20), trade_type1 VARCHAR(20), trade_type2 VARCHAR(20),
  registered_capital INT, employee_num INT, computer_num INT, introduction TEXT, sts CHAR(1),
  call_out_nbr VARCHAR(50), KEY (account));
CREATE TABLE sm_staff_info (
  id BIGINT NOT NULL PRIMARY KEY, corp_id BIGINT, account VARCHAR(64), password VARCHAR(64),
  nickname VARCHAR(100), pwd_update_date DATETIME, sts CHAR(1), create_date DATETIME,
  signature VARCHAR(500), lock_time DATETIME, contact_nbr VARCHAR(50), id_key VARCHAR(500),
  syn_time DATETIME, KEY (corp_id, account), KEY (contact_nbr));
CREATE TABLE sm_role_info (
  id BIGINT NOT NULL PRIMARY KEY, name VARCHAR(100), corp_id BIGINT, description VARCHAR(500),
  parent_id BIGINT DEFAULT 0, can_update CHAR(1), KEY (corp_id));
CREATE TABLE sm_staff_role (staff_id BIGINT NOT NULL, role_id BIGINT NOT NULL, PRIMARY KEY (staff_id, role_id), KEY (role_id));
CREATE TABLE sm_authority_list (
  object_id BIGINT, object_type TINYINT, func_id VARCHAR(64), KEY (object_id, object_type), KEY (func_id));
CREATE TABLE sm_function_info (
  id VARCHAR(64) NOT NULL PRIMARY KEY, name VARCHAR(100), style VARCHAR(10), parent_id VARCHAR(64),
  content VARCHAR(500), target VARCHAR(50), width VARCHAR(20), height VARCHAR(20), image VARCHAR(500),
  description VARCHAR(500), order_index INT DEFAULT 0, sts TINYINT DEFAULT 1, KEY (parent_id));
CREATE TABLE sm_corp_fun (corp_id BIGINT NOT NULL, fun_id VARCHAR(64) NOT NULL, PRIMARY KEY (corp_id, fun_id));
CREATE TABLE sm_merchant_fun (merchant_id VARCHAR(64) NOT NULL, fun_id VARCHAR(64) NOT NULL, PRIMARY KEY (merchant_id, fun_id));
CREATE TABLE sm_login_info (
  token_id VARCHAR(100) NOT NULL PRIMARY KEY, staff_id BIGINT, corp_id BIGINT, client_ip VARCHAR(64),
  login_time DATETIME, logout_time DATETIME, pulse_time DATETIME, permanent CHAR(1), sts VARCHAR(10),
  login_method VARCHAR(20), KEY (staff_id));
CREATE TABLE sm_login_his (
  token_id VARCHAR(100), staff_id BIGINT, corp_id BIGINT, client_ip VARCHAR(64), login_time DATETIME,
  logout_time DATETIME, pulse_time DATETIME, permanent CHAR(1), sts VARCHAR(10),
  login_method VARCHAR(20), KEY (token_id), KEY (staff_id));
CREATE TABLE sm_operation_log (
  operation_id BIGINT NOT NULL PRIMARY KEY, operation_name VARCHAR(200), staff_id BIGINT,
  corp_id BIGINT, user_id BIGINT, user_name VARCHAR(100), dept_id BIGINT, dept_name VARCHAR(200),
  module VARCHAR(200), child_module VARCHAR(200), operation_obj VARCHAR(200), operate_time DATETIME,
  operate_content VARCHAR(4000), KEY (corp_id, operate_time), KEY (staff_id));
-- backup of sm_operation_log (OperationService.backLog); no primary key, a period may be copied twice
CREATE TABLE sm_operation_log_bak LIKE sm_operation_log;
ALTER TABLE sm_operation_log_bak DROP PRIMARY KEY, ADD KEY (operation_id);
CREATE TABLE sm_fun_visit (
  id VARCHAR(64) NOT NULL PRIMARY KEY, visit_time DATETIME, fun_id VARCHAR(64), fun_url VARCHAR(500),
  token_id VARCHAR(100), staff_id BIGINT, corp_id BIGINT, user_id BIGINT, client_ip VARCHAR(64),
  staff_nickname VARCHAR(100), staff_account VARCHAR(64), KEY (staff_id));
-- a staff member's toolbar of shortcuts to his menus (ToolbarMenuService)
CREATE TABLE sm_toolbar_menu (
  corp_id VARCHAR(64), staff_id VARCHAR(64) NOT NULL, menu_id VARCHAR(64) NOT NULL,
  shortcut_key VARCHAR(50), PRIMARY KEY (staff_id, menu_id));
CREATE TABLE frame_data_dict (
  group_code VARCHAR(100) NOT NULL, group_name VARCHAR(200), param_code VARCHAR(100) NOT NULL,
  param_value VARCHAR(2000), param_name VARCHAR(500), begin_time DATETIME, end_time DATETIME,
  parent_group_code VARCHAR(100), parent_param_code VARCHAR(100), param_memo VARCHAR(2000),
  is_use CHAR(1), is_readonly CHAR(1), is_delete CHAR(1), priority INT, out_id VARCHAR(100),
  PRIMARY KEY (group_code, param_code), KEY (parent_group_code, parent_param_code));
CREATE TABLE bc_province_info (province_code VARCHAR(20) NOT NULL PRIMARY KEY, province_name VARCHAR(100), order_index INT);
CREATE TABLE bc_city_info (city_code VARCHAR(20) NOT NULL PRIMARY KEY, city_name VARCHAR(100), province_code VARCHAR(20), order_index INT, KEY (province_code));
CREATE TABLE bc_county_info (county_code VARCHAR(20) NOT NULL PRIMARY KEY, county_name VARCHAR(100), city_code VARCHAR(20), order_index INT, KEY (city_code));
-- contacts of another module, read for user and department names
CREATE TABLE ecc_contact_info (
  id BIGINT NOT NULL PRIMARY KEY, staff_id BIGINT DEFAULT 0, name VARCHAR(100), code VARCHAR(64),
  usr_type VARCHAR(20), sts CHAR(1), KEY (staff_id));
CREATE TABLE ecc_contact_group (id BIGINT NOT NULL PRIMARY KEY, name VARCHAR(200), sts VARCHAR(10));
CREATE TABLE ecc_contact_holder (contact_id BIGINT NOT NULL, group_id BIGINT NOT NULL, PRIMARY KEY (contact_id, group_id));
CREATE TABLE cs_skill_domain (corp_id BIGINT, skill_domain INT);

CREATE SEQUENCE seq_sm_corporation_info START WITH 100;
CREATE SEQUENCE seq_sm_staff_info START WITH 100;
CREATE SEQUENCE seq_sm_role_info START WITH 100;
CREATE SEQUENCE seq_sm_function_info START WITH 100;
CREATE SEQUENCE seq_sm_operation_log START WITH 100;

-- pcweb (its dates are Strings, so VARCHAR)
CREATE TABLE wx_merchant (
  id VARCHAR(64) NOT NULL PRIMARY KEY, uId INT DEFAULT 0, wxName VARCHAR(255), wxId VARCHAR(255),
  yixinId VARCHAR(255), weixinCode VARCHAR(255), wxPwd VARCHAR(255), headerpic VARCHAR(500),
  apiurl VARCHAR(500), wxToken VARCHAR(255), wxProvince VARCHAR(100), wxCity VARCHAR(100),
  AppId VARCHAR(255), AppSecret VARCHAR(255), Access_Token VARCHAR(1000), openIdStr VARCHAR(255),
  createDate VARCHAR(30), endDate VARCHAR(30), wenziMaxNum INT DEFAULT 0, tuwenMaxNum INT DEFAULT 0,
  yuyinMaxNum INT DEFAULT 0, wenziDefineNum INT DEFAULT 0, tuwenDefineNum INT DEFAULT 0,
  yuyinDefineNum INT DEFAULT 0, requestTTNum INT DEFAULT 0, requestUsedNum INT DEFAULT 0,
  smsTTNum INT DEFAULT 0, smsUsedNum INT DEFAULT 0, isDelete VARCHAR(10), deleteDate VARCHAR(30),
  wxType INT DEFAULT 0, remark VARCHAR(500), seq INT DEFAULT 0, extStr VARCHAR(255),
  managemode VARCHAR(100), extStr3 VARCHAR(255), shopType INT DEFAULT 0, sts INT DEFAULT 0,
  Signature VARCHAR(255), Memberno VARCHAR(255), shopPic VARCHAR(500), shopName VARCHAR(255),
  v2_PartnerID VARCHAR(255), v2_PartnerKey VARCHAR(255), v3_MchId VARCHAR(255), v3_Key VARCHAR(255),
  wxpay_version VARCHAR(10), v2_PaySignKey VARCHAR(255), customerOpen VARCHAR(10),
  customerOpenKey VARCHAR(255), super_id VARCHAR(64) DEFAULT '0', out_id VARCHAR(64) DEFAULT '0',
  KEY (super_id), KEY (AppId));
CREATE TABLE wx_takeout_config (
  id VARCHAR(64) NOT NULL PRIMARY KEY, merchant_id VARCHAR(64), is_out CHAR(1),
  begin_time INT DEFAULT 0, end_time INT DEFAULT 0, fee_limit INT DEFAULT 0, description VARCHAR(1000),
  is_instore CHAR(1), dispatch_fee INT DEFAULT 0, dispatch_free_type INT DEFAULT 0,
  dispatch_free_param INT DEFAULT 0, UNIQUE KEY (merchant_id));
CREATE TABLE wx_merchant_staff_info (
  id VARCHAR(64) NOT NULL PRIMARY KEY, merchant_id VARCHAR(64), name VARCHAR(255),
  login_name VARCHAR(255), password VARCHAR(64), open_id VARCHAR(64), sts CHAR(1),
  KEY (login_name), KEY (merchant_id));
CREATE TABLE wx_staff_operation_info (
  id VARCHAR(64) NOT NULL PRIMARY KEY, merchant_id VARCHAR(64), staff_id VARCHAR(64),
  operation_type INT DEFAULT 0, start_time DATETIME, end_time DATETIME);
CREATE TABLE wx_good (
  id VARCHAR(64) NOT NULL PRIMARY KEY, category_id VARCHAR(64), good_name VARCHAR(255),
  good_desc VARCHAR(1000), pic_url VARCHAR(500), good_unit INT DEFAULT 0, good_num INT DEFAULT 0,
  good_fee INT DEFAULT 0, is_out CHAR(1), out_id VARCHAR(64), create_time VARCHAR(30),
  update_time VARCHAR(30), merchant_id VARCHAR(64), sts VARCHAR(10),
  KEY (merchant_id), KEY (category_id), KEY (out_id));
CREATE TABLE wx_good_category (
  id VARCHAR(64) NOT NULL PRIMARY KEY, merchant_id VARCHAR(64), category_name VARCHAR(255),
  description VARCHAR(1000), KEY (merchant_id));
CREATE TABLE wx_order (
  id VARCHAR(64) NOT NULL PRIMARY KEY, merchant_id VARCHAR(64), order_type INT DEFAULT 0,
  send_time VARCHAR(30), order_time VARCHAR(30), update_time VARCHAR(30), fee INT DEFAULT 0,
  sts INT DEFAULT 0, table_no VARCHAR(50), tel VARCHAR(50), open_id VARCHAR(64),
  KEY (merchant_id), KEY (open_id));
CREATE TABLE wx_order_detail (
  id VARCHAR(64) NOT NULL PRIMARY KEY, order_id VARCHAR(64), good_id VARCHAR(64),
  good_name VARCHAR(255), num INT DEFAULT 0, fee INT DEFAULT 0, description VARCHAR(1000), KEY (order_id));
CREATE TABLE wx_member_info (
  open_id VARCHAR(64) NOT NULL PRIMARY KEY, card_no VARCHAR(64), name VARCHAR(100),
  mobile_no VARCHAR(50), pwd VARCHAR(64), birthday VARCHAR(30), create_time VARCHAR(30),
  update_time VARCHAR(30));
CREATE TABLE wx_member_addr (
  id VARCHAR(64) NOT NULL PRIMARY KEY, open_id VARCHAR(64), is_first INT DEFAULT 0,
  address VARCHAR(1000), KEY (open_id));
CREATE TABLE dt_customer_info (open_id VARCHAR(64) NOT NULL PRIMARY KEY, nick_name VARCHAR(100));

-- seed: the platform corporation, its admin (password 000000 as MD5 hex), one role, the functions
INSERT INTO sm_corporation_info (id, account, name, short_name, sts) VALUES (1, 'platform', '平台', '平台', 'Y');
INSERT INTO sm_staff_info (id, corp_id, account, password, nickname, sts, create_date, syn_time)
  VALUES (1, 1, 'admin', '670b14728ad9902aecba32e22fa4f6bd', 'admin', 'Y', NOW(), NOW());
INSERT INTO sm_role_info (id, name, corp_id, description, parent_id, can_update)
  VALUES (1, '系统管理员', 1, '平台管理员', 0, 'Y');
INSERT INTO sm_staff_role (staff_id, role_id) VALUES (1, 1);
INSERT INTO sm_function_info (id, name, style, parent_id, content, order_index) VALUES
  ('SYSTEM_MANAGER_CENTER', '系统管理', '1', 'ROOT', NULL, 1),
  ('CORP_LIST_MANAGE', '企业管理', '2', 'SYSTEM_MANAGER_CENTER', 'system/corporation.html', 1),
  ('STAFF_MANAGE', '员工管理', '2', 'SYSTEM_MANAGER_CENTER', 'system/staff.html', 2),
  ('ROLE_MANAGE', '角色管理', '2', 'SYSTEM_MANAGER_CENTER', 'system/role.html', 3),
  ('FUNCTION_MANAGE', '功能管理', '2', 'SYSTEM_MANAGER_CENTER', 'system/function.html', 4),
  ('PWD_CHANGE', '修改密码', '2', 'SYSTEM_MANAGER_CENTER', 'system/password.html', 5),
  ('DEAL_MANAGER_CENTER', '业务管理', '1', 'ROOT', NULL, 2),
  ('MERCHANT_MANAGER', '商户管理', '2', 'DEAL_MANAGER_CENTER', 'pcweb/merchant.html', 1),
  ('GOOD_CAT_MANAGER', '商品目录', '2', 'DEAL_MANAGER_CENTER', 'pcweb/good_cat.html', 2),
  ('GOOD_MANAGER', '商品管理', '2', 'DEAL_MANAGER_CENTER', 'pcweb/good.html', 3),
  ('DINNER_ORDER_MANAGER', '点餐订单', '2', 'DEAL_MANAGER_CENTER', 'pcweb/order.html', 4);
INSERT INTO sm_authority_list (object_id, object_type, func_id) SELECT 1, 2, id FROM sm_function_info;
INSERT INTO sm_corp_fun (corp_id, fun_id) SELECT 1, id FROM sm_function_info;
INSERT INTO bc_province_info VALUES ('110000', '北京市', 1), ('310000', '上海市', 2), ('440000', '广东省', 3);
INSERT INTO bc_city_info VALUES ('110100', '北京市', '110000', 1), ('310100', '上海市', '310000', 1),
  ('440100', '广州市', '440000', 1), ('440300', '深圳市', '440000', 2);
INSERT INTO bc_county_info VALUES ('110101', '东城区', '110100', 1), ('110102', '西城区', '110100', 2),
  ('310101', '黄浦区', '310100', 1), ('440103', '荔湾区', '440100', 1), ('440104', '越秀区', '440100', 2),
  ('440303', '罗湖区', '440300', 1), ('440304', '福田区', '440300', 2);
-- seed of pcweb: the platform merchant and its staff account admin (password 000000), who adds the merchants
INSERT INTO wx_merchant (id, shopName, extStr, sts) VALUES ('platform', '平台', 'admin', 1);
INSERT INTO wx_merchant_staff_info (id, merchant_id, name, login_name, password)
  VALUES ('1', 'platform', 'admin', 'admin', '670b14728ad9902aecba32e22fa4f6bd');
