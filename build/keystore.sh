#!/bin/bash
# Makes the TLS key store of the backend stand-in, for every https host the code names.
set -e
[ -f "$1" ] && exit 0
mkdir -p "$(dirname "$1")"
keytool -genkeypair -keystore "$1" -storepass changeit -keypass changeit -alias server \
	-keyalg RSA -keysize 2048 -validity 3650 -dname "CN=www.chef-home.example" \
	-ext "SAN=dns:www.chef-home.example,dns:www.dinner-service.example,dns:www.app-host.example,dns:www.app-service.example,dns:api.map.baidu.com,dns:localhost,ip:127.0.0.1"
