// Part of the stand-in backend (see Backend): the endpoints of the app's products screens.
package standin;

final class Products {

    private Products() {
    }

    static void register(Backend backend) {
    }
}
