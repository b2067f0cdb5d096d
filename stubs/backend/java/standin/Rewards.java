// Part of the stand-in backend (see Backend): the endpoints of the app's rewards screens.
package standin;

final class Rewards {

    private Rewards() {
    }

    static void register(Backend backend) {
    }
}
