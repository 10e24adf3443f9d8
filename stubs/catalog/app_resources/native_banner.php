{"name": "Night Light", "icon": "https://market.store.example/app_icons/native.png", "url": "http://market.store.example/app.php?id=7"}
