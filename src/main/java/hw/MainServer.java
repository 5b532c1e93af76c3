/*
 * Starts the Spring Boot application and scans the hw package, so components found there, such as
 * the REST controller, are registered and served.
 */
package hw;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication(scanBasePackages = "hw")
public class MainServer {
    private static final Logger logger = LoggerFactory.getLogger(MainServer.class);
    static int cnt = 0;

    public static void main(String[] args) {
        SpringApplication.run(MainServer.class, args);
    }
}
