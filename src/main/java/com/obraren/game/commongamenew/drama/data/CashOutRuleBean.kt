package com.obraren.game.commongamenew.drama.data

class CashOutRuleBean(val data: Data = Data()) {
    class Data(val rule: String = "") // 提现规则
}
