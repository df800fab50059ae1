-- expressbus: recent searches (recent = 1) and bookmarks (recent = 0) of express routes. The column order
-- is fixed by the positional inserts (values(?,?,?,?,?,recent,null)) and select * reads by position.
CREATE TABLE bookmark_express (city_from_name TEXT, from_code INTEGER, city_to_name TEXT, to_code INTEGER,
	site INTEGER, recent INTEGER, _id INTEGER PRIMARY KEY);
