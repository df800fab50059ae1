-- intracity: stops, line directions with their stops in route order, and recent searches (gumibus.db).
-- Made-up Gumi data; stand-in stubs/server/stubs/server/BisHost.java keeps the same lines and stops.
-- station: s_id is the stop number shown (_id + 10000); s_latitude holds the longitude and
-- s_longitude the latitude, as every reader reads them; s_cho is the name's initial consonants.
CREATE TABLE station (_id INTEGER PRIMARY KEY, s_Name TEXT, s_cho TEXT, s_id INTEGER, s_latitude REAL, s_longitude REAL);
INSERT INTO station VALUES (101, '구미역', 'ㄱㅁㅇ', 10101, 128.33100, 36.12830);
INSERT INTO station VALUES (102, '원평동', 'ㅇㅍㄷ', 10102, 128.33550, 36.13200);
INSERT INTO station VALUES (103, '구미시청', 'ㄱㅁㅅㅊ', 10103, 128.34400, 36.11950);
INSERT INTO station VALUES (104, '송정동', 'ㅅㅈㄷ', 10104, 128.34900, 36.12400);
INSERT INTO station VALUES (105, '형곡동', 'ㅎㄱㄷ', 10105, 128.33000, 36.11400);
INSERT INTO station VALUES (106, '금오산', 'ㄱㅇㅅ', 10106, 128.32000, 36.10800);
INSERT INTO station VALUES (107, '공단동', 'ㄱㄷㄷ', 10107, 128.36000, 36.10500);
INSERT INTO station VALUES (108, '신평동', 'ㅅㅍㄷ', 10108, 128.37000, 36.13000);
INSERT INTO station VALUES (109, '인동', 'ㅇㄷ', 10109, 128.42000, 36.10500);
INSERT INTO station VALUES (110, '진평동', 'ㅈㅍㄷ', 10110, 128.41300, 36.09900);
INSERT INTO station VALUES (111, '옥계동', 'ㅇㄱㄷ', 10111, 128.43000, 36.13500);
INSERT INTO station VALUES (112, '구미대학교', 'ㄱㅁㄷㅎㄱ', 10112, 128.36000, 36.14000);
INSERT INTO station VALUES (113, '구평동', 'ㄱㅍㄷ', 10113, 128.42500, 36.08800);
-- bis_info: one row per line direction (bi_direction 1 up, 2 down, 3 cycle) and variant (bi_class 0 main);
-- bi_info is the route as '_'-joined stop names; '0분' means no interval data.
CREATE TABLE bis_info (_id INTEGER PRIMARY KEY, bi_busid TEXT, bi_info TEXT, bi_direction INTEGER, bi_class INTEGER,
  bi_departure TEXT NOT NULL, bi_arrival TEXT NOT NULL, bi_interval TEXT NOT NULL, thefirstbus TEXT NOT NULL,
  thelastbus TEXT NOT NULL, thefirstbusweekend TEXT, thelastbusweekend TEXT);
INSERT INTO bis_info VALUES (1, '5', '구미역_송정동_인동', 1, 0, '구미역출발', '진평동종점', '15분', '05:30', '22:30', '05:30', '22:30');
INSERT INTO bis_info VALUES (2, '5', '인동_송정동_구미역', 2, 0, '진평동출발', '구미역종점', '15분', '05:40', '22:40', '05:40', '22:40');
INSERT INTO bis_info VALUES (3, '15', '금오산_구미역_옥계동', 1, 0, '금오산출발', '옥계동종점', '20분', '06:00', '22:00', '06:00', '22:00');
INSERT INTO bis_info VALUES (4, '15', '옥계동_구미역_금오산', 2, 0, '옥계동출발', '금오산종점', '20분', '06:10', '22:10', '06:10', '22:10');
INSERT INTO bis_info VALUES (5, '180', '구미역_공단동_인동', 1, 0, '구미역출발', '구평동종점', '12분', '05:50', '23:00', '05:50', '23:00');
INSERT INTO bis_info VALUES (6, '180', '인동_공단동_구미역', 2, 0, '구평동출발', '구미역종점', '12분', '06:00', '23:10', '06:00', '23:10');
INSERT INTO bis_info VALUES (7, '180', '구미역_공단동_인동_급행', 1, 1, '구미역출발', '인동종점', '30분', '07:00', '09:00', '07:00', '09:00');
INSERT INTO bis_info VALUES (8, '55', '구미역_금오산_구미시청', 3, 0, '구미역출발', '구미역회차', '0분', '06:20', '21:40', '06:20', '21:40');
-- bus_station: the stops of each bis_info row (b_id) in route order (rowid order); s_id is station._id.
CREATE TABLE bus_station (_id INTEGER PRIMARY KEY, s_Name TEXT, s_id INTEGER, b_id INTEGER);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('구미역', 101, 1);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('원평동', 102, 1);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('구미시청', 103, 1);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('송정동', 104, 1);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('신평동', 108, 1);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('인동', 109, 1);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('진평동', 110, 1);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('진평동', 110, 2);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('인동', 109, 2);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('신평동', 108, 2);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('송정동', 104, 2);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('구미시청', 103, 2);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('원평동', 102, 2);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('구미역', 101, 2);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('금오산', 106, 3);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('형곡동', 105, 3);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('구미역', 101, 3);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('원평동', 102, 3);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('구미대학교', 112, 3);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('옥계동', 111, 3);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('옥계동', 111, 4);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('구미대학교', 112, 4);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('원평동', 102, 4);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('구미역', 101, 4);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('형곡동', 105, 4);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('금오산', 106, 4);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('구미역', 101, 5);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('구미시청', 103, 5);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('공단동', 107, 5);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('인동', 109, 5);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('구평동', 113, 5);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('구평동', 113, 6);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('인동', 109, 6);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('공단동', 107, 6);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('구미시청', 103, 6);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('구미역', 101, 6);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('구미역', 101, 7);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('공단동', 107, 7);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('인동', 109, 7);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('구미역', 101, 8);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('형곡동', 105, 8);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('금오산', 106, 8);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('구미시청', 103, 8);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('송정동', 104, 8);
INSERT INTO bus_station (s_Name, s_id, b_id) VALUES ('구미역', 101, 8);
-- recentSearch: lines (re_type 0, rs_id = bis_info._id) and stops (re_type 1, rs_id = station._id) chosen.
CREATE TABLE recentSearch (_id INTEGER PRIMARY KEY AUTOINCREMENT, rs_id INTEGER, re_type INTEGER, stationName TEXT);
