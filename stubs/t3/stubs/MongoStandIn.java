/*
 * Stand-in MongoDB server for trying the program on this machine: the real
 * de.bwaldvogel:mongo-java-server with its memory backend, bound to 127.0.0.1, extended by
 * StandInBackend with explain, collMod, views and mapReduce.
 * Data lives in memory and is gone when the process ends.
 * Usage: MongoStandIn [port]   (default 27017)
 */
package t3.stubs;

import de.bwaldvogel.mongo.MongoServer;

public class MongoStandIn {

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
        MongoServer server = new MongoServer(new StandInBackend());
        server.bind("127.0.0.1", port);
        System.out.println("MongoDB stand-in listening on mongodb://127.0.0.1:" + port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
        Thread.currentThread().join();
    }
}
