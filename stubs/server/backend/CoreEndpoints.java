// Part of the back-end stand-in (see BackEnd): the endpoints of the framework and the SDK's base.
package backend;

final class CoreEndpoints {
    private CoreEndpoints() {
    }

    static void register(BackEnd backEnd) {
    }
}
