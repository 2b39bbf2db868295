/* Part of the backend stand-in (see Backend.java): registers every module's actions. One line a module. */
package backend;

final class Modules {
    private Modules() {}

    static void registerAll() {
        Accounts.register();
        Routines.register();
        Push.register();
        Catalogue.register();
        Downloads.register();
        Rankings.register();
        GmailUsers.register();
        Drive.register();
        OwnData.register();
        ReaderTools.register();
        Requests.register();
        ReaderMarks.register();
        Payments.register();
        Creator.register();
        Notices.register();
    }
}
