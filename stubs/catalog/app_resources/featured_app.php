featured.png###id=42
