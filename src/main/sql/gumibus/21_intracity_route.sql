-- gumibus.db, in-city route search: the recent departure/arrival pairs RouteSearch keeps
-- ("insert into route_record values (?, ?, 1)": exactly these three columns in this order).
CREATE TABLE route_record (startstation TEXT, endstation TEXT, isbookmark INTEGER);
