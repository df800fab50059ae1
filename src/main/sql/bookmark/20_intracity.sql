-- intracity: line (bm_type 0, bm_id = bis_info._id) and stop (bm_type 1, bm_id = station._id)
-- bookmarks, in the column order the code's positional inserts write. Starts with line 5 (up) and 구미역.
CREATE TABLE bookmark (_id INTEGER PRIMARY KEY AUTOINCREMENT, bm_id INTEGER, bm_type INTEGER);
INSERT INTO bookmark (bm_id, bm_type) VALUES (1, 0);
INSERT INTO bookmark (bm_id, bm_type) VALUES (101, 1);
