-- Stand-in for the server's own catalog: the metadata views in schema jdbc_30_42_1 that the driver's
-- DatabaseMetaDataImpl queries, SYS.DUAL for Statement.getGeneratedKeys, and SYS.SERVERINFO, the
-- (item, info) rows the stand-in answers RPC 40 with. All are views over H2's INFORMATION_SCHEMA.
-- The stand-in runs this file whenever it starts, one statement per ';' at a line end; it runs the
-- first statement on every H2 session as well (the driver selects "AS key").
-- Names are unquoted, so the driver's unquoted names find them whether H2 folds identifiers to
-- upper case (default) or lower case; H2 then labels the columns in that case.
SET NON_KEYWORDS KEY;
CREATE SCHEMA IF NOT EXISTS jdbc_30_42_1;
CREATE SCHEMA IF NOT EXISTS sys;
GRANT SELECT ON SCHEMA jdbc_30_42_1 TO PUBLIC;
GRANT SELECT ON SCHEMA sys TO PUBLIC;
CREATE OR REPLACE VIEW sys.dual(empty_column) AS SELECT CAST(NULL AS INT);
-- H2's own type list, with DECIMAL and FLOAT, which columns declared so report. Within one data_type
-- the plain type comes last: the driver keeps the last row of each.
CREATE OR REPLACE VIEW jdbc_30_42_1.gettypeinfo AS SELECT type_name, data_type, column_size, literal_prefix,
 literal_suffix, create_params, 1 nullable, case_sensitive, 3 searchable, 0 unsigned_attribute,
 fixed_prec_scale, auto_unique_value, type_name local_type_name, 0 minimum_scale, maximum_scale,
 CAST(NULL AS INT) sql_data_type, CAST(NULL AS INT) sql_datetime_sub, num_prec_radix FROM (VALUES
 ('TINYINT', -6, 8, NULL, NULL, NULL, 0, 0, 1, 0, 2),
 ('BIGINT', -5, 64, NULL, NULL, NULL, 0, 0, 1, 0, 2),
 ('BINARY VARYING', -3, 1000000000, 'X''', '''', 'LENGTH', 0, 0, 0, 0, NULL),
 ('UUID', -2, 16, '''', '''', NULL, 0, 0, 0, 0, NULL),
 ('BINARY', -2, 1000000000, 'X''', '''', 'LENGTH', 0, 0, 0, 0, NULL),
 ('CHARACTER', 1, 1000000000, '''', '''', 'LENGTH', 1, 0, 0, 0, NULL),
 ('DECFLOAT', 2, 100000, NULL, NULL, 'PRECISION', 0, 0, 1, 0, 10),
 ('NUMERIC', 2, 100000, NULL, NULL, 'PRECISION,SCALE', 0, 1, 1, 32767, 10),
 ('DECIMAL', 3, 100000, NULL, NULL, 'PRECISION,SCALE', 0, 1, 1, 32767, 10),
 ('INTEGER', 4, 32, NULL, NULL, NULL, 0, 0, 1, 0, 2),
 ('SMALLINT', 5, 16, NULL, NULL, NULL, 0, 0, 1, 0, 2),
 ('FLOAT', 6, 53, NULL, NULL, 'PRECISION', 0, 0, 1, 0, 2),
 ('REAL', 7, 24, NULL, NULL, NULL, 0, 0, 1, 0, 2),
 ('DOUBLE PRECISION', 8, 53, NULL, NULL, NULL, 0, 0, 1, 0, 2),
 ('VARCHAR_IGNORECASE', 12, 1000000000, '''', '''', 'LENGTH', 0, 0, 0, 0, NULL),
 ('CHARACTER VARYING', 12, 1000000000, '''', '''', 'LENGTH', 1, 0, 0, 0, NULL),
 ('BOOLEAN', 16, 1, NULL, NULL, NULL, 0, 0, 0, 0, NULL),
 ('DATE', 91, 10, 'DATE ''', '''', NULL, 0, 0, 0, 0, NULL),
 ('TIME', 92, 18, 'TIME ''', '''', 'SCALE', 0, 0, 0, 9, NULL),
 ('TIMESTAMP', 93, 29, 'TIMESTAMP ''', '''', 'SCALE', 0, 0, 0, 9, NULL),
 ('INTERVAL YEAR', 1111, 18, 'INTERVAL ''', ''' YEAR', 'PRECISION', 0, 0, 0, 0, NULL),
 ('INTERVAL MONTH', 1111, 18, 'INTERVAL ''', ''' MONTH', 'PRECISION', 0, 0, 0, 0, NULL),
 ('INTERVAL DAY', 1111, 18, 'INTERVAL ''', ''' DAY', 'PRECISION', 0, 0, 0, 0, NULL),
 ('INTERVAL HOUR', 1111, 18, 'INTERVAL ''', ''' HOUR', 'PRECISION', 0, 0, 0, 0, NULL),
 ('INTERVAL MINUTE', 1111, 18, 'INTERVAL ''', ''' MINUTE', 'PRECISION', 0, 0, 0, 0, NULL),
 ('INTERVAL SECOND', 1111, 18, 'INTERVAL ''', ''' SECOND', 'PRECISION,SCALE', 0, 0, 0, 9, NULL),
 ('INTERVAL YEAR TO MONTH', 1111, 18, 'INTERVAL ''', ''' YEAR TO MONTH', 'PRECISION', 0, 0, 0, 0, NULL),
 ('INTERVAL DAY TO HOUR', 1111, 18, 'INTERVAL ''', ''' DAY TO HOUR', 'PRECISION', 0, 0, 0, 0, NULL),
 ('INTERVAL DAY TO MINUTE', 1111, 18, 'INTERVAL ''', ''' DAY TO MINUTE', 'PRECISION', 0, 0, 0, 0, NULL),
 ('INTERVAL DAY TO SECOND', 1111, 18, 'INTERVAL ''', ''' DAY TO SECOND', 'PRECISION,SCALE', 0, 0, 0, 9, NULL),
 ('INTERVAL HOUR TO MINUTE', 1111, 18, 'INTERVAL ''', ''' HOUR TO MINUTE', 'PRECISION', 0, 0, 0, 0, NULL),
 ('INTERVAL HOUR TO SECOND', 1111, 18, 'INTERVAL ''', ''' HOUR TO SECOND', 'PRECISION,SCALE', 0, 0, 0, 9, NULL),
 ('INTERVAL MINUTE TO SECOND', 1111, 18, 'INTERVAL ''', ''' MINUTE TO SECOND', 'PRECISION,SCALE', 0, 0, 0, 9, NULL),
 ('ENUM', 1111, 1000000000, '''', '''', 'ELEMENT [,...]', 0, 0, 0, 0, NULL),
 ('GEOMETRY', 1111, 2147483647, '''', '''', 'TYPE,SRID', 0, 0, 0, 0, NULL),
 ('JSON', 1111, 1000000000, 'JSON ''', '''', 'LENGTH', 1, 0, 0, 0, NULL),
 ('ROW', 1111, 0, 'ROW(', ')', 'NAME DATA_TYPE [,...]', 0, 0, 0, 0, NULL),
 ('JAVA_OBJECT', 2000, 1000000000, 'X''', '''', 'LENGTH', 0, 0, 0, 0, NULL),
 ('ARRAY', 2003, 65536, 'ARRAY[', ']', 'CARDINALITY', 0, 0, 0, 0, NULL),
 ('BINARY LARGE OBJECT', 2004, 2147483647, 'X''', '''', 'LENGTH', 0, 0, 0, 0, NULL),
 ('CHARACTER LARGE OBJECT', 2005, 2147483647, '''', '''', 'LENGTH', 1, 0, 0, 0, NULL),
 ('TIME WITH TIME ZONE', 2013, 24, 'TIME WITH TIME ZONE ''', '''', 'SCALE', 0, 0, 0, 9, NULL),
 ('TIMESTAMP WITH TIME ZONE', 2014, 35, 'TIMESTAMP WITH TIME ZONE ''', '''', 'SCALE', 0, 0, 0, 9, NULL)
 ) t(type_name, data_type, column_size, literal_prefix, literal_suffix, create_params, case_sensitive,
 fixed_prec_scale, auto_unique_value, maximum_scale, num_prec_radix);
-- Date and time sizes are their text length: the type's longest less the fraction digits not used.
CREATE OR REPLACE VIEW jdbc_30_42_1.getcolumns AS SELECT c.table_catalog table_cat, c.table_schema table_schem,
 c.table_name, c.column_name, t.data_type, t.type_name, CAST(LEAST(COALESCE(
 c.character_maximum_length, c.numeric_precision, c.interval_precision, c.maximum_cardinality,
 t.column_size - CASE WHEN t.maximum_scale > 0 THEN 9 - COALESCE(NULLIF(c.datetime_precision, 0), -1)
 ELSE 0 END), 2147483647) AS INT) column_size, CAST(NULL AS INT) buffer_length,
 COALESCE(c.numeric_scale, c.datetime_precision) decimal_digits, c.numeric_precision_radix
 num_prec_radix, CASE c.is_nullable WHEN 'YES' THEN 1 ELSE 0 END nullable, c.remarks,
 c.column_default column_def, CAST(NULL AS INT) sql_data_type, CAST(NULL AS INT) sql_datetime_sub,
 CAST(LEAST(c.character_octet_length, 2147483647) AS INT) char_octet_length, c.ordinal_position,
 c.is_nullable, c.column_on_update on_update FROM information_schema.columns c
 LEFT JOIN jdbc_30_42_1.gettypeinfo t ON t.type_name = UPPER(COALESCE(c.declared_data_type,
 CONCAT_WS(' ', c.data_type, c.interval_type)));
CREATE OR REPLACE VIEW jdbc_30_42_1.gettables AS SELECT table_catalog table_cat, table_schema table_schem,
 table_name, CASE WHEN UPPER(table_schema) = 'INFORMATION_SCHEMA' THEN 'SYSTEM TABLE'
 WHEN table_type = 'BASE TABLE' THEN 'TABLE' ELSE table_type END table_type, remarks
 FROM information_schema.tables;
CREATE OR REPLACE VIEW jdbc_30_42_1.gettabletypes(table_type) AS VALUES ('TABLE'), ('VIEW'), ('SYSTEM TABLE'),
 ('GLOBAL TEMPORARY'), ('LOCAL TEMPORARY');
CREATE OR REPLACE VIEW jdbc_30_42_1.getcatalogs AS SELECT catalog_name table_cat
 FROM information_schema.information_schema_catalog_name;
CREATE OR REPLACE VIEW jdbc_30_42_1.getschemas AS SELECT schema_name table_schem FROM information_schema.schemata;
CREATE OR REPLACE VIEW jdbc_30_42_1.getprimarykeys AS SELECT k.table_catalog table_cat, k.table_schema table_schem,
 k.table_name, k.column_name, k.ordinal_position key_seq, k.constraint_name pk_name
 FROM information_schema.table_constraints c JOIN information_schema.key_column_usage k
 ON k.constraint_schema = c.constraint_schema AND k.constraint_name = c.constraint_name
 WHERE c.constraint_type = 'PRIMARY KEY';
CREATE OR REPLACE VIEW jdbc_30_42_1.getexprimarykeys AS SELECT k.*, c.data_type, c.type_name, c.column_size,
 c.decimal_digits, c.nullable FROM jdbc_30_42_1.getprimarykeys k JOIN jdbc_30_42_1.getcolumns c
 ON c.table_schem = k.table_schem AND c.table_name = k.table_name AND c.column_name = k.column_name;
CREATE OR REPLACE VIEW jdbc_30_42_1.getbestrowidentifier AS SELECT 2 scope, column_name, data_type, type_name,
 column_size, CAST(NULL AS INT) buffer_length, decimal_digits, 1 pseudo_column, table_schem schemaname,
 table_name tablename FROM jdbc_30_42_1.getexprimarykeys;
-- Version columns: those H2 sets itself on every update of the row (ON UPDATE).
CREATE OR REPLACE VIEW jdbc_30_42_1.getversioncolumns AS SELECT CAST(NULL AS INT) scope, column_name, data_type,
 type_name, column_size, buffer_length, decimal_digits, 1 pseudo_column, ordinal_position seqno,
 table_schem schemaname, table_name tablename FROM jdbc_30_42_1.getcolumns WHERE on_update IS NOT NULL;
CREATE OR REPLACE VIEW jdbc_30_42_1.getcrossreference AS SELECT p.table_catalog pktable_cat,
 p.table_schema pktable_schem, p.table_name pktable_name, p.column_name pkcolumn_name,
 f.table_catalog fktable_cat, f.table_schema fktable_schem, f.table_name fktable_name,
 f.column_name fkcolumn_name, f.ordinal_position key_seq, CASE r.update_rule WHEN 'CASCADE' THEN 0
 WHEN 'RESTRICT' THEN 1 WHEN 'SET NULL' THEN 2 WHEN 'NO ACTION' THEN 3 ELSE 4 END update_rule,
 CASE r.delete_rule WHEN 'CASCADE' THEN 0 WHEN 'RESTRICT' THEN 1 WHEN 'SET NULL' THEN 2
 WHEN 'NO ACTION' THEN 3 ELSE 4 END delete_rule, r.constraint_name fk_name,
 r.unique_constraint_name pk_name, 7 deferrability FROM information_schema.referential_constraints r
 JOIN information_schema.key_column_usage f
 ON f.constraint_schema = r.constraint_schema AND f.constraint_name = r.constraint_name
 JOIN information_schema.key_column_usage p ON p.constraint_schema = r.unique_constraint_schema
 AND p.constraint_name = r.unique_constraint_name
 AND p.ordinal_position = f.position_in_unique_constraint;
CREATE OR REPLACE VIEW jdbc_30_42_1.getexportedkeys AS SELECT * FROM jdbc_30_42_1.getcrossreference;
CREATE OR REPLACE VIEW jdbc_30_42_1.getimportedkeys AS SELECT * FROM jdbc_30_42_1.getcrossreference;
CREATE OR REPLACE VIEW jdbc_30_42_1.getindexinfo AS SELECT i.table_catalog table_cat, i.table_schema table_schem,
 i.table_name, CASE WHEN i.is_unique THEN 0 ELSE 1 END non_unique, i.index_catalog index_qualifier,
 i.index_name, CASE x.index_type_name WHEN 'HASH INDEX' THEN 2 ELSE 3 END type, i.ordinal_position,
 i.column_name, LEFT(i.ordering_specification, 1) asc_or_desc, CAST(NULL AS INT) cardinality,
 CAST(NULL AS INT) pages, CAST(NULL AS VARCHAR) filter_condition FROM information_schema.index_columns i
 JOIN information_schema.indexes x ON x.index_schema = i.index_schema AND x.index_name = i.index_name;
CREATE OR REPLACE VIEW jdbc_30_42_1.gettableprivileges AS SELECT table_catalog table_cat, table_schema table_schem,
 table_name, grantor, grantee, privilege_type privilege, is_grantable
 FROM information_schema.table_privileges;
CREATE OR REPLACE VIEW jdbc_30_42_1.getcolumnprivileges AS SELECT table_catalog table_cat,
 table_schema table_schem, table_name, column_name, grantor, grantee, privilege_type privilege,
 is_grantable FROM information_schema.column_privileges;
CREATE OR REPLACE VIEW jdbc_30_42_1.getprocedures AS SELECT routine_catalog procedure_cat,
 routine_schema procedure_schem, routine_name procedure_name, CAST(NULL AS INT) num_input_params,
 CAST(NULL AS INT) num_output_params, CAST(NULL AS INT) num_result_sets, remarks,
 CASE WHEN data_type IS NULL THEN 1 ELSE 2 END procedure_type FROM information_schema.routines;
-- Parameters, and the value a function returns as column RESULT.
CREATE OR REPLACE VIEW jdbc_30_42_1.getprocedurecolumns AS SELECT r.routine_catalog procedure_cat,
 r.routine_schema procedure_schem, r.routine_name procedure_name, p.parameter_name column_name,
 CASE p.parameter_mode WHEN 'IN' THEN 1 WHEN 'INOUT' THEN 2 WHEN 'OUT' THEN 4 ELSE 5 END column_type,
 t.data_type, t.type_name, CAST(LEAST(COALESCE(p.character_maximum_length, p.numeric_precision,
 t.column_size), 2147483647) AS INT) column_size, CAST(NULL AS INT) buffer_length,
 p.numeric_scale decimal_digits, p.numeric_precision_radix num_prec_radix, 2 nullable,
 CAST(NULL AS VARCHAR) remarks FROM (SELECT specific_schema, specific_name, parameter_name,
 parameter_mode, data_type, declared_data_type, interval_type, character_maximum_length,
 numeric_precision, numeric_scale, numeric_precision_radix FROM information_schema.parameters
 UNION ALL SELECT specific_schema, specific_name, 'RESULT', NULL, data_type, declared_data_type,
 interval_type, character_maximum_length, numeric_precision, numeric_scale, numeric_precision_radix
 FROM information_schema.routines WHERE data_type IS NOT NULL) p JOIN information_schema.routines r
 ON r.specific_schema = p.specific_schema AND r.specific_name = p.specific_name
 LEFT JOIN jdbc_30_42_1.gettypeinfo t ON t.type_name = UPPER(COALESCE(p.declared_data_type,
 CONCAT_WS(' ', p.data_type, p.interval_type)));
-- H2 has no user-defined structured or distinct types, so these four are empty.
CREATE OR REPLACE VIEW jdbc_30_42_1.getudts AS SELECT CAST(NULL AS VARCHAR) type_cat, CAST(NULL AS VARCHAR)
 type_schem, CAST(NULL AS VARCHAR) type_name, CAST(NULL AS VARCHAR) class_name, CAST(NULL AS INT)
 data_type, CAST(NULL AS VARCHAR) remarks WHERE FALSE;
CREATE OR REPLACE VIEW jdbc_30_42_1.getsupertypes AS SELECT CAST(NULL AS VARCHAR) type_cat, CAST(NULL AS VARCHAR)
 type_schem, CAST(NULL AS VARCHAR) type_name, CAST(NULL AS VARCHAR) supertype_cat,
 CAST(NULL AS VARCHAR) supertype_schem, CAST(NULL AS VARCHAR) supertype_name WHERE FALSE;
CREATE OR REPLACE VIEW jdbc_30_42_1.getsupertables AS SELECT CAST(NULL AS VARCHAR) table_cat, CAST(NULL AS VARCHAR)
 table_schem, CAST(NULL AS VARCHAR) table_name, CAST(NULL AS VARCHAR) supertable_name WHERE FALSE;
CREATE OR REPLACE VIEW jdbc_30_42_1.getattributes AS SELECT type_cat, type_schem, type_name,
 CAST(NULL AS VARCHAR) attr_name, data_type, CAST(NULL AS VARCHAR) attr_type_name, CAST(NULL AS INT)
 attr_size, CAST(NULL AS INT) decimal_digits, CAST(NULL AS INT) num_prec_radix, CAST(NULL AS INT)
 nullable, remarks, CAST(NULL AS VARCHAR) attr_def, CAST(NULL AS INT) sql_data_type, CAST(NULL AS INT)
 sql_datetime_sub, CAST(NULL AS INT) char_octet_length, CAST(NULL AS INT) ordinal_position,
 CAST(NULL AS VARCHAR) is_nullable, CAST(NULL AS VARCHAR) scope_catalog, CAST(NULL AS VARCHAR)
 scope_schema, CAST(NULL AS VARCHAR) scope_table, CAST(NULL AS INT) source_data_type
 FROM jdbc_30_42_1.getudts;
-- Server information items (RPC 40) as H2 2.3.232 answers them through its own JDBC metadata; the
-- function and conversion masks hold the bits of what H2 runs (every function the driver names).
CREATE OR REPLACE VIEW sys.serverinfo(item, info) AS SELECT * FROM (VALUES (6, '2080'), (8, '1'), (10, '1'),
 (11, '29'), (12, '0'), (23, '2'), (33, '2'), (37, '0'), (38, '0'), (39, '0'), (40, '0'), (41, '0'),
 (42, '0'), (43, '0'), (44, '0'), (45, '0'), (46, '0'), (48, '0'), (50, '0'), (51, '0'), (52, '0'),
 (53, '0'), (54, '0'), (55, '0'), (56, '0'), (59, '16777215'), (60, '123'), (62, '1'),
 (74, '16777215'), (75, '31'), (76, '7'), (77, '3'), (78, '15'), (80, '1'), (82, '1'), (86, '.'),
 (88, 'catalog'), (92, '1'), (96, '1'), (100, '1'), (102, '0'), (106, '1'), (108, '0'), (110, '\'),
 (114, 'schema'), (116, 'procedure'), (120, '31'), (122, '265993'), (123, '511999'), (127, '265993'),
 (128, '265993'), (130, '3'), (135, '164609'), (136, '197377'), (137, '230145'), (138, '282623'),
 (139, '17407'), (140, '17407'), (141, '17407'), (142, '282623'), (143, '17407'), (144, '17407'),
 (145, '282623'), (146, '511999'), (147, '511999'), (148, '2097151'), (149, '"'), (153, 'H2'),
 (159, ''),
 (161, 'CURRENT_CATALOG,CURRENT_SCHEMA,GROUPS,IF,ILIKE,KEY,LIMIT,MINUS,OFFSET,QUALIFY,REGEXP,ROWNUM,TOP,_ROWID_')) v
 UNION ALL SELECT 94, H2VERSION()
 UNION ALL SELECT 58, CASE (SELECT setting_value FROM information_schema.settings
 WHERE setting_name = 'DEFAULT_NULL_ORDERING') WHEN 'HIGH' THEN '0' WHEN 'LOW' THEN '1'
 WHEN 'FIRST' THEN '2' ELSE '4' END
 UNION ALL SELECT 61, COALESCE((SELECT '4' FROM information_schema.settings
 WHERE setting_name = 'CASE_INSENSITIVE_IDENTIFIERS' AND setting_value = 'true'), '3')
 UNION ALL SELECT 155, COALESCE((SELECT '1' FROM information_schema.settings
 WHERE setting_name = 'DATABASE_TO_UPPER' AND setting_value = 'true'), (SELECT '2'
 FROM information_schema.settings WHERE setting_name = 'DATABASE_TO_LOWER' AND setting_value = 'true'),
 (SELECT '4' FROM information_schema.settings WHERE setting_name = 'CASE_INSENSITIVE_IDENTIFIERS'
 AND setting_value = 'true'), '3');
