-- bookmark.db, in-city route search: starred routes by stop names
-- ("insert into bookmark_route values (NULL, ?, ?)"; BookMark reads columns 1 and 2 of select *).
CREATE TABLE bookmark_route (_id INTEGER PRIMARY KEY AUTOINCREMENT, bmr_startstation TEXT, bmr_endstation TEXT);
