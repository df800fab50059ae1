-- oldbus: the old offline in-city timetable. bus holds one row per line (b_terminial is "A↔B":
-- the up direction runs from A to B); station_upline and station_downline hold each line's stops in
-- s_idx order with their coordinates (degrees); bookmark holds the lines bookmarked on the line
-- screen. b_kind: 1 일반, 2 좌석, 3 순환, 4 저상. A small made-up data set.
CREATE TABLE bus (_id INTEGER PRIMARY KEY, b_id TEXT NOT NULL, b_terminial TEXT NOT NULL, b_interval TEXT,
	b_kind INTEGER, b_updown INTEGER, b_stopover TEXT, b_time_upline TEXT, b_time_downline TEXT,
	b_weekendtime_upline TEXT, b_weekendtime_downline TEXT);
CREATE TABLE station_upline (_id INTEGER PRIMARY KEY, s_busid TEXT NOT NULL, s_location TEXT NOT NULL,
	s_idx INTEGER NOT NULL, latitude REAL, longitude REAL);
CREATE TABLE station_downline (_id INTEGER PRIMARY KEY, s_busid TEXT NOT NULL, s_location TEXT NOT NULL,
	s_idx INTEGER NOT NULL, latitude REAL, longitude REAL);
CREATE TABLE bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT, b_busid TEXT);

INSERT INTO bus VALUES (1, '5', '구미역↔인동', '12분', 1, 1, '원평동, 구미시청, 송정동, 공단동, 진평동',
	'05:40 06:00 06:20 06:40 07:00 07:20 08:00 09:00 11:00 13:00 15:00 17:00 19:00 21:00 22:30',
	'06:10 06:30 06:50 07:10 07:30 08:00 08:40 10:00 12:00 14:00 16:00 18:00 20:00 22:00 23:00',
	'06:00 07:00 08:00 10:00 12:00 14:00 16:00 18:00 20:00 22:00',
	'06:30 07:30 08:30 10:30 12:30 14:30 16:30 18:30 20:30 22:30');
INSERT INTO bus VALUES (2, '185', '구미역↔옥계동', '20분', 2, 1, '구미시청, 구미종합터미널, 금오공대',
	'06:00 06:40 07:20 08:00 09:00 10:00 12:00 14:00 16:00 18:00 20:00 21:40',
	'06:30 07:10 07:50 08:30 09:30 11:00 13:00 15:00 17:00 19:00 21:00 22:20', '', '');
INSERT INTO bus VALUES (3, '10', '구미역↔금오산', '30분', 3, 1, '원평동, 형곡동',
	'06:30 07:00 07:30 08:00 09:00 10:00 11:00 13:00 15:00 17:00 19:00 20:30',
	'07:00 07:30 08:00 08:30 09:30 10:30 11:30 13:30 15:30 17:30 19:30 21:00',
	'07:00 09:00 11:00 13:00 15:00 17:00 19:00', '07:30 09:30 11:30 13:30 15:30 17:30 19:30');
INSERT INTO bus VALUES (4, '11', '형곡동↔구평동', '25분', 4, 1, '구미시청, 송정동, 공단동, 인동',
	'06:10 06:35 07:00 07:25 08:00 09:00 11:00 13:00 15:00 17:00 19:00 21:00',
	'06:50 07:15 07:40 08:05 08:40 09:40 11:40 13:40 15:40 17:40 19:40 21:40',
	'07:00 09:00 11:00 13:00 15:00 17:00 19:00 21:00', '07:40 09:40 11:40 13:40 15:40 17:40 19:40 21:40');
INSERT INTO bus VALUES (5, '180', '구미역↔선산', '', 1, 1, '',
	'06:20 08:50 11:30 14:10 16:40 19:20', '07:30 10:00 12:40 15:20 17:50 20:30', '', '');

-- Each stop once, with its coordinates, so that a stop shared by several lines has the same place.
CREATE TEMP TABLE stop (name TEXT PRIMARY KEY, lat REAL, lon REAL);
INSERT INTO stop VALUES ('구미역', 36.128310, 128.330820);
INSERT INTO stop VALUES ('원평동', 36.131020, 128.336010);
INSERT INTO stop VALUES ('구미시청', 36.119620, 128.344310);
INSERT INTO stop VALUES ('송정동', 36.117050, 128.349020);
INSERT INTO stop VALUES ('형곡동', 36.110040, 128.333120);
INSERT INTO stop VALUES ('금오산', 36.101020, 128.315030);
INSERT INTO stop VALUES ('구미종합터미널', 36.120110, 128.356050);
INSERT INTO stop VALUES ('공단동', 36.108030, 128.378040);
INSERT INTO stop VALUES ('금오공대', 36.145020, 128.393010);
INSERT INTO stop VALUES ('진평동', 36.106010, 128.415020);
INSERT INTO stop VALUES ('인동', 36.103040, 128.423050);
INSERT INTO stop VALUES ('옥계동', 36.139030, 128.422040);
INSERT INTO stop VALUES ('구평동', 36.089050, 128.425010);
INSERT INTO stop VALUES ('선산', 36.242030, 128.293040);

-- The up direction of each line, from the first terminal to the second.
CREATE TEMP TABLE route (busid TEXT, idx INTEGER, name TEXT);
INSERT INTO route VALUES ('5', 1, '구미역'), ('5', 2, '원평동'), ('5', 3, '구미시청'), ('5', 4, '송정동'),
	('5', 5, '공단동'), ('5', 6, '진평동'), ('5', 7, '인동');
INSERT INTO route VALUES ('185', 1, '구미역'), ('185', 2, '원평동'), ('185', 3, '구미시청'),
	('185', 4, '구미종합터미널'), ('185', 5, '공단동'), ('185', 6, '금오공대'), ('185', 7, '옥계동');
INSERT INTO route VALUES ('10', 1, '구미역'), ('10', 2, '원평동'), ('10', 3, '형곡동'), ('10', 4, '금오산');
INSERT INTO route VALUES ('11', 1, '형곡동'), ('11', 2, '구미시청'), ('11', 3, '송정동'), ('11', 4, '공단동'),
	('11', 5, '인동'), ('11', 6, '구평동');
INSERT INTO route VALUES ('180', 1, '구미역'), ('180', 2, '원평동'), ('180', 3, '선산');

INSERT INTO station_upline (s_busid, s_location, s_idx, latitude, longitude)
	SELECT busid, name, idx, lat, lon FROM route JOIN stop USING (name) ORDER BY busid, idx;
-- The down direction runs the same stops back, from the second terminal to the first.
INSERT INTO station_downline (s_busid, s_location, s_idx, latitude, longitude)
	SELECT busid, name, (SELECT max(idx) + 1 FROM route r WHERE r.busid = route.busid) - idx, lat, lon
	FROM route JOIN stop USING (name) ORDER BY busid, idx DESC;

-- GumibusApplication copies the asset over the card's gumibus.db at every start while that file is
-- 1,024,000 bytes or smaller, which would wipe the bookmark table above at each start. This filler
-- keeps the built file above that size, so the copy happens only when the app's version changes.
CREATE TABLE filler (data BLOB);
INSERT INTO filler VALUES (zeroblob(1024000));
