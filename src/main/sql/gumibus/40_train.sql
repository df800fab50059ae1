-- train: the stations TrainStationList offers for departure and destination (Korail station names,
-- in Hangul, as SearchAd sends them), listed in line order. _id is the code the picker returns.
CREATE TABLE train_station (_id INTEGER PRIMARY KEY, station TEXT NOT NULL);
INSERT INTO train_station VALUES (1, '서울');
INSERT INTO train_station VALUES (2, '용산');
INSERT INTO train_station VALUES (3, '영등포');
INSERT INTO train_station VALUES (4, '수원');
INSERT INTO train_station VALUES (5, '천안아산');
INSERT INTO train_station VALUES (6, '천안');
INSERT INTO train_station VALUES (7, '오송');
INSERT INTO train_station VALUES (8, '조치원');
INSERT INTO train_station VALUES (9, '대전');
INSERT INTO train_station VALUES (10, '서대전');
INSERT INTO train_station VALUES (11, '영동');
INSERT INTO train_station VALUES (12, '김천');
INSERT INTO train_station VALUES (13, '김천구미');
INSERT INTO train_station VALUES (14, '구미');
INSERT INTO train_station VALUES (15, '약목');
INSERT INTO train_station VALUES (16, '왜관');
INSERT INTO train_station VALUES (17, '대구');
INSERT INTO train_station VALUES (18, '동대구');
INSERT INTO train_station VALUES (19, '경산');
INSERT INTO train_station VALUES (20, '밀양');
INSERT INTO train_station VALUES (21, '신경주');
INSERT INTO train_station VALUES (22, '울산');
INSERT INTO train_station VALUES (23, '구포');
INSERT INTO train_station VALUES (24, '부산');
