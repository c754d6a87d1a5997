/*
 * Stand-in server: the home feed's requests (part of StandInServer).
 */
package standin;

public class HomeRoutes {

    public static void register(StandInServer s) {
    }
}
