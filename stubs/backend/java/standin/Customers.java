// Part of the stand-in backend (see Backend): the endpoints of the app's customers screens.
package standin;

final class Customers {

    private Customers() {
    }

    static void register(Backend backend) {
    }
}
