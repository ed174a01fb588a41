<html><body>用户协议（M）：使用本游戏即表示同意以下条款。</body></html>
