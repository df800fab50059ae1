-- intercity: destinations from the Gumi intercity bus terminal, read by index by Startbus
-- (0 _id = station_id, 1 name, 2-4 adult/student/child fares, 5 type: >0 express, else intercity),
-- and their departure times ("HHMM" or "HMM") read by IntercityResult for busid = _id.
CREATE TABLE otherBusInfo (_id INTEGER PRIMARY KEY, station_stop TEXT NOT NULL, adult_cost TEXT, student_cost TEXT, baby_cost TEXT, type INTEGER);
INSERT INTO otherBusInfo VALUES (1, '대구', '4500', '3600', '2300', 0);
INSERT INTO otherBusInfo VALUES (2, '김천', '2600', '2100', '1300', 0);
INSERT INTO otherBusInfo VALUES (3, '상주', '4300', '3400', '2200', 0);
INSERT INTO otherBusInfo VALUES (4, '안동', '11200', '9000', '5600', 0);
INSERT INTO otherBusInfo VALUES (5, '대전', '8100', '6500', '4100', 0);
INSERT INTO otherBusInfo VALUES (6, '서울경부', '14600', '11700', '7300', 1);
INSERT INTO otherBusInfo VALUES (7, '부산', '13300', '10600', '6700', 1);
CREATE TABLE otherbus_time (_id INTEGER PRIMARY KEY, time TEXT NOT NULL, busid INTEGER NOT NULL);
INSERT INTO otherbus_time (time, busid) VALUES ('630', 1), ('0750', 1), ('0910', 1), ('1130', 1), ('1420', 1), ('1800', 1), ('2040', 1);
INSERT INTO otherbus_time (time, busid) VALUES ('700', 2), ('1000', 2), ('1330', 2), ('1700', 2);
INSERT INTO otherbus_time (time, busid) VALUES ('820', 3), ('1250', 3), ('1640', 3);
INSERT INTO otherbus_time (time, busid) VALUES ('0900', 4), ('1500', 4);
INSERT INTO otherbus_time (time, busid) VALUES ('740', 5), ('1210', 5), ('1730', 5);
INSERT INTO otherbus_time (time, busid) VALUES ('600', 6), ('0830', 6), ('1100', 6), ('1400', 6), ('1710', 6), ('1950', 6);
INSERT INTO otherbus_time (time, busid) VALUES ('0715', 7), ('1240', 7), ('1820', 7);
