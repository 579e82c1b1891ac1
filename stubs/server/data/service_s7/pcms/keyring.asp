# Stand-in for the shop server, which can't be had: the keyrings its HTML5 editor sells, one a line (book_type^spec^options^-^-^picture^price^option name), for the cart's copy and re-edit (GoodsApi).
GAK2^60,60,3,acryl,single,clear,1^아크릴 키링, 60x60^0^0^https://app.photoprint.example/download/keyring/GAK2.png^7900^60x60
GAK3^50,80,3,acryl,double,clear,1^아크릴 키링, 50x80^0^0^https://app.photoprint.example/download/keyring/GAK3.png^8900^50x80
