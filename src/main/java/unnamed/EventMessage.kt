package unnamed

/** An EventBus message: HomeFragment posts 10000 when ready and handles 1000 (select tab) and 1001 (launch). */
class EventMessage(val type: Int, val payload: Any? = null)
