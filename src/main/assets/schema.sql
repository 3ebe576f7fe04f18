-- Readable source of DataOLDB.db, the database DatabaseHelper copies on first start.
-- Rebuild (from the project root):
--   rm -f src/main/assets/DataOLDB.db && sqlite3 src/main/assets/DataOLDB.db < src/main/assets/schema.sql
PRAGMA page_size = 1024;
PRAGMA user_version = 2;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

-- Tracks (TrackDao). trackIdNameSite is the key every update matches on; a second insert of the
-- same key is ignored. trackId is the numeric id that getTrackById and TrackArtistTable use.
CREATE TABLE TrackTable (
    id TEXT,
    name TEXT,
    image TEXT,
    description TEXT,
    author TEXT,
    trackId INTEGER,
    urlMp3 TEXT,
    siteType INTEGER DEFAULT 0,
    artistId INTEGER DEFAULT 0,
    favorite INTEGER DEFAULT 0,
    history INTEGER DEFAULT 0,
    path TEXT,
    status INTEGER DEFAULT 0,
    trackIdNameSite TEXT NOT NULL UNIQUE
);

-- Mp3 playlist entries (TrackPlaylistEntryDao): trackId holds the track's trackIdNameSite.
CREATE TABLE trackPlaylistTable (
    playlistId INTEGER,
    trackId TEXT,
    UNIQUE (playlistId, trackId)
);

-- Tracks of an artist or album (TrackDao.getAlbumTracks), joined on TrackTable.trackId.
CREATE TABLE TrackArtistTable (
    trackId INTEGER,
    albumId INTEGER
);

-- Playlists of both kinds (PlaylistDatabase.createTable): type 0 video, 1 mp3.
Create Table mPlaylistTable(Id_Auto INTEGER PRIMARY KEY AUTOINCREMENT,playlistId integer,Name text,Image text,countVideo integer,playlistYtId text,type integer);

-- Video playlist entries (VideoPlaylistEntryDao), removed with their playlist.
CREATE TABLE joinTable (
    playlistId INTEGER,
    videoId TEXT,
    UNIQUE (playlistId, videoId)
);

-- Videos (HistoryDatabase): history and favourite orders, 0 when not listed.
CREATE TABLE VideoTable (
    videoId TEXT PRIMARY KEY,
    title TEXT,
    author TEXT,
    image TEXT,
    duration INTEGER DEFAULT 0,
    viewCount INTEGER DEFAULT 0,
    publishedDate TEXT,
    liveStatus TEXT,
    history INTEGER DEFAULT 0,
    favorite INTEGER DEFAULT 0
);
