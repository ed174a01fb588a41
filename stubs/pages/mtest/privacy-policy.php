<html><body>隐私条款（M）：我们仅收集运行游戏所需的信息。</body></html>
