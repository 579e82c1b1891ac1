<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<category>
<category_list>
<category><name>전체</name><code>all</code></category>
<category><name>기본</name><code>1</code></category>
</category_list>
</category>
