#!/bin/bash
# Makes the TLS key store of the backend stand-in, for every https host the code names.
set -e
[ -f "$1" ] && exit 0
mkdir -p "$(dirname "$1")"
keytool -genkeypair -keystore "$1" -storepass changeit -keypass changeit -alias server \
	-keyalg RSA -keysize 2048 -validity 3650 -dname "CN=www.chef-home.example" \
	-ext "SAN=dns:www.chef-home.example,dns:www.dinner-service.example,dns:www.app-host.example,dns:www.app-service.example,dns:www.app-server.example,dns:www.chefhome.example,dns:www.cook-service.example,dns:www.cookservice.example,dns:www.cookhome.example,dns:www.feast-app.example,dns:www.homechef.example,dns:www.homecook.example,dns:www.kitchen-app.example,dns:www.kitchen-service.example,dns:www.kitchen.example,dns:www.service.example,dns:www.shop.example,dns:api.map.baidu.com,dns:localhost,ip:127.0.0.1"
