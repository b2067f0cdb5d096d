// Part of the stand-in backend (see Backend): the endpoints of the app's orders screens.
package standin;

final class Orders {

    private Orders() {
    }

    static void register(Backend backend) {
    }
}
