<?xml version="1.0" encoding="UTF-8"?>
<!-- Stand-in for the shop server, which can't be had: plainest form its parser accepts. -->
<idphoto>
<update_version>1</update_version>
<theme><category_no>1</category_no><category_name>증명사진 3x4</category_name><id>1</id><name>증명사진 3x4</name><path>idphoto_1</path><size>0.1</size><version>1</version><hot>0</hot><desc>증명사진 3x4</desc><img>https://app.photoprint.example/download/idphoto/idphoto_1/preview.png</img><xml>https://app.photoprint.example/download/idphoto/idphoto_1/xml/idphoto_1.xml</xml><book_size>3x4</book_size><book_type>G</book_type></theme>
<theme><category_no>2</category_no><category_name>증명사진 3.5x4.5</category_name><id>2</id><name>증명사진 3.5x4.5</name><path>idphoto_2</path><size>0.1</size><version>1</version><hot>0</hot><desc>증명사진 3.5x4.5</desc><img>https://app.photoprint.example/download/idphoto/idphoto_2/preview.png</img><xml>https://app.photoprint.example/download/idphoto/idphoto_2/xml/idphoto_2.xml</xml><book_size>3.5x4.5</book_size><book_type>G</book_type></theme>
</idphoto>
