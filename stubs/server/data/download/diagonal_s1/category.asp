<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<category_config>
<category_list>
<category><name>A3</name><code>A3</code></category>
<category><name>A2</name><code>A2</code></category>
<category><name>A1</name><code>A1</code></category>
</category_list>
</category_config>
