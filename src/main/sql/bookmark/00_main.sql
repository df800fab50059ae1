-- bookmark.db: the user's bookmarks and recent searches, copied once and never overwritten.
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('ko_KR');
