-- gumibus.db: the timetable and station data the app reads. Each package's tables follow in their own file.
-- Main runs the server's "database" patch on this file; android_metadata lets Android open it as it is.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('ko_KR');
