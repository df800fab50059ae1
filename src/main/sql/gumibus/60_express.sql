-- expressbus: the terminals Express_city offers (made-up set). expressbus_info lists departures, read by
-- position ([2] code, [3] name, [4] site); expressbus_DA lists the arrivals of each departure (p_value),
-- read as [3] name, [4] code, [5] site. site is the app's operator number: 0 kobus, 1 hticket,
-- 2 easyticket; code is that operator's terminal number, as its stand-in (stubs/server) knows it.
-- citycho holds the initial consonants of the name, for the typed filter.
CREATE TABLE expressbus_info (_id INTEGER PRIMARY KEY, citycho TEXT, code INTEGER, city TEXT, site INTEGER);
CREATE TABLE expressbus_DA (_id INTEGER PRIMARY KEY, p_value INTEGER, citycho TEXT, city TEXT, code INTEGER, site INTEGER);
INSERT INTO expressbus_info (citycho, code, city, site) VALUES ('ㄱㅁ', 180, '구미', 0);
INSERT INTO expressbus_info (citycho, code, city, site) VALUES ('ㅅㅇㄱㅂ', 10, '서울경부', 0);
INSERT INTO expressbus_info (citycho, code, city, site) VALUES ('ㄱㅁ', 520, '구미', 1);
INSERT INTO expressbus_info (citycho, code, city, site) VALUES ('ㄷㅅㅇ', 100, '동서울', 1);
INSERT INTO expressbus_info (citycho, code, city, site) VALUES ('ㄱㅁ', 250, '구미', 2);
INSERT INTO expressbus_DA (p_value, citycho, city, code, site) VALUES (180, 'ㅅㅇㄱㅂ', '서울경부', 10, 0);
INSERT INTO expressbus_DA (p_value, citycho, city, code, site) VALUES (180, 'ㄷㅈ', '대전', 300, 0);
INSERT INTO expressbus_DA (p_value, citycho, city, code, site) VALUES (10, 'ㄱㅁ', '구미', 180, 0);
INSERT INTO expressbus_DA (p_value, citycho, city, code, site) VALUES (520, 'ㄷㅅㅇ', '동서울', 100, 1);
INSERT INTO expressbus_DA (p_value, citycho, city, code, site) VALUES (520, 'ㅅㄴ', '성남', 120, 1);
INSERT INTO expressbus_DA (p_value, citycho, city, code, site) VALUES (100, 'ㄱㅁ', '구미', 520, 1);
INSERT INTO expressbus_DA (p_value, citycho, city, code, site) VALUES (250, 'ㄷㄷㄱ', '동대구', 330, 2);
INSERT INTO expressbus_DA (p_value, citycho, city, code, site) VALUES (250, 'ㅇㅅ', '울산', 760, 2);
