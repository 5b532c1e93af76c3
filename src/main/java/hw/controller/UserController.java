/*
 * Serves two plain-text GET endpoints under /v1/. The /test handler counts its calls, reads two
 * files at fixed paths through readFile, logs the first file's content and only a mask for the
 * second, then replies with a greeting. The /test2 handler only counts and replies.
 */
package hw.controller;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/v1/")
public class UserController {
    private static final Logger logger = LoggerFactory.getLogger(UserController.class);
    /**
     * Spring shares one controller instance across request threads, so atomic counters keep
     * concurrent calls from losing increments.
     */
    final AtomicInteger cnt = new AtomicInteger();
    final AtomicInteger cnt2 = new AtomicInteger();

    @RequestMapping(value = "/test", method = RequestMethod.GET, produces = "text/plain")
    public ResponseEntity<String> register() throws Exception {
        logger.info("UserController register ...{}", cnt.incrementAndGet());
        // If either file is missing or unreadable, the exception leaves the handler and no
        // greeting is sent.
        logger.info("read user user={}", readFile("/usr/app/userpasswd/user"));
        // the password itself is never written to the log
        final String passwd = readFile("/usr/app/userpasswd/passwd");
        logger.info("read user passwd={}", passwd.isEmpty() ? "" : "******");

        return new ResponseEntity<String>("hello world" + System.lineSeparator(), HttpStatus.OK);
    }

    private String readFile(String path) throws Exception {
        final File file = new File(path);
        BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
        // The buffer is sized by available() and filled by a single read, so an empty file yields
        // an empty string.
        final byte[] data = new byte[bufferedInputStream.available()];
        bufferedInputStream.read(data, 0, data.length);
        bufferedInputStream.close();

        // Bytes are decoded with the platform default charset.
        return new String(data);
    }

    @RequestMapping(value = "/test2", method = RequestMethod.GET, produces = "text/plain")
    public ResponseEntity<String> register2() {
        logger.info("test2 ...{}", cnt2.incrementAndGet());
        return new ResponseEntity<String>("hello world22222", HttpStatus.OK);
    }
}
