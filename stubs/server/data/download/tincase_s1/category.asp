<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<category>
<category_list>
<category><name>사각S</name><code>small</code></category>
<category><name>사각M</name><code>middle</code></category>
<category><name>사각L</name><code>large</code></category>
</category_list>
</category>
