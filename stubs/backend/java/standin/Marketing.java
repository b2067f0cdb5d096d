// Part of the stand-in backend (see Backend): the endpoints of the app's marketing screens.
package standin;

final class Marketing {

    private Marketing() {
    }

    static void register(Backend backend) {
    }
}
