<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: the files a magnet page needs. -->
<download>
<downloadfiles total="2" size="0.1">
<file version="1">basket_50x70_magnet_form.png</file>
<file version="1">basket_70x70_magnet_form.png</file>
</downloadfiles>
</download>
