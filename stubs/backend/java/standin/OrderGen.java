// Part of the stand-in backend (see Backend): the endpoints of the app's ordergen screens.
package standin;

final class OrderGen {

    private OrderGen() {
    }

    static void register(Backend backend) {
    }
}
