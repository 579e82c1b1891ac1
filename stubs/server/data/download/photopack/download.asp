<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: the files a photo pack's pages need (the square and polaroid overlays). -->
<download>
<downloadfiles total="2" size="0.1">
<file version="1">square.png</file>
<file version="1">polaroid.png</file>
</downloadfiles>
</download>
