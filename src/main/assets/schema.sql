-- One database per gathering. Statements are split on semicolons, so keep them out of comments.
CREATE TABLE social_objects (
    _id INTEGER,
    feature_id INTEGER,
    resource_id INTEGER,
    resource_type TEXT,
    kind TEXT,
    text TEXT,
    title TEXT,
    created_at TEXT,
    short_text TEXT,
    comment_count INTEGER,
    like_count INTEGER,
    approved INTEGER,
    author_id INTEGER,
    author_name TEXT,
    author_kind TEXT,
    author_link TEXT,
    author_photo_url TEXT,
    PRIMARY KEY (_id, kind)
);

CREATE TABLE media_objects (
    _id INTEGER PRIMARY KEY,
    social_object_id INTEGER,
    original_image_url TEXT,
    small_image_url TEXT,
    image_aspect_ratio REAL,
    video_url TEXT
);

CREATE TABLE likes (
    _id INTEGER PRIMARY KEY,
    entity_id INTEGER,
    kind TEXT,
    dirty_at TEXT,
    removed_at TEXT,
    UNIQUE (entity_id, kind)
);

CREATE TABLE videos (
    _id INTEGER PRIMARY KEY,
    feature_id INTEGER,
    name TEXT,
    subhead TEXT,
    description TEXT,
    thumbnail_url TEXT
);

CREATE TABLE terms (
    _id INTEGER PRIMARY KEY,
    name TEXT
);

CREATE TABLE videos_terms (
    video_id INTEGER,
    term_id INTEGER
);

CREATE TABLE pages (
    _id INTEGER PRIMARY KEY,
    feature_id INTEGER,
    name TEXT,
    icon_image_url TEXT
);

CREATE TABLE surveys (
    _id INTEGER PRIMARY KEY,
    name TEXT
);

CREATE TABLE events (
    _id INTEGER PRIMARY KEY,
    name TEXT
);

CREATE TABLE events_surveys (
    _id INTEGER PRIMARY KEY,
    event_id INTEGER,
    survey_id INTEGER
);

CREATE TABLE meetings_surveys (
    _id INTEGER PRIMARY KEY,
    meeting_id INTEGER,
    survey_id INTEGER
);

CREATE TABLE event_survey_responses (
    _id INTEGER PRIMARY KEY,
    survey_id INTEGER,
    event_id INTEGER,
    meeting_id INTEGER
);

CREATE TABLE visitors (
    _id INTEGER PRIMARY KEY,
    login TEXT,
    custom_fields TEXT
);
