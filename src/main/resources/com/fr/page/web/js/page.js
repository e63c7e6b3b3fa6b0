// The page view: the report shown page by page, read only.
FR.start();
