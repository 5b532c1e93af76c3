/*
 * Spring Boot integration tests that start the application on a random port, call its endpoints
 * through TestRestTemplate and check the captured console output. Tests that need credentials
 * first write the user and passwd files, and an after-each hook deletes both so no test sees
 * another's files. One test instead calls register2 directly on a new controller from two threads
 * to check its counter.
 */
package hw.controller;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.logging.LogLevel;
import org.springframework.boot.logging.LoggingSystem;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

import hw.MainServer;

@SpringBootTest(classes = MainServer.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ExtendWith(OutputCaptureExtension.class)
class UserControllerTest {
    private static final Path DIR = Path.of("/usr/app/userpasswd");

    @Autowired
    TestRestTemplate rest;

    /**
     * createDirectories does nothing when the directory already exists, and writeString replaces
     * any earlier file content.
     */
    private static void write(String user, String passwd) throws Exception {
        Files.createDirectories(DIR);
        Files.writeString(DIR.resolve("user"), user);
        Files.writeString(DIR.resolve("passwd"), passwd);
    }

    /**
     * deleteIfExists keeps cleanup from failing after tests that wrote no files or deleted passwd
     * themselves.
     */
    @AfterEach
    void removeFiles() throws Exception {
        Files.deleteIfExists(DIR.resolve("user"));
        Files.deleteIfExists(DIR.resolve("passwd"));
    }

    @Test
    void testLogsUserAndMaskedPassword(CapturedOutput output) throws Exception {
        write("alice", "s3cret");
        ResponseEntity<String> response = rest.getForEntity("/v1/test", String.class);
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(response.getHeaders().getContentType().isCompatibleWith(MediaType.TEXT_PLAIN)).isTrue();
        assertThat(response.getBody()).isEqualTo("hello world" + System.lineSeparator());
        // The six-character password must appear only as six asterisks, never as plain text.
        assertThat(output).contains("read user user=alice", "read user passwd=******").doesNotContain("s3cret");
    }

    @Test
    void test2AnswersHelloWorld22222() {
        assertThat(rest.getForObject("/v1/test2", String.class)).isEqualTo("hello world22222");
    }

    @Test
    void concurrentCallsGetDistinctNumbers(CapturedOutput output) throws Exception {
        UserController controller = new UserController();
        LoggingSystem logging = LoggingSystem.get(getClass().getClassLoader());
        // WARN hides the per-call log lines during the ten million calls, so only the final call's
        // line is expected in the output.
        logging.setLogLevel(UserController.class.getName(), LogLevel.WARN);
        Runnable calls = () -> {
            for (int i = 0; i < 5000000; i++) {
                controller.register2();
            }
        };
        Thread other = new Thread(calls);
        other.start();
        // Runs the same loop on the test thread while the other thread runs it.
        calls.run();
        other.join();
        // A null level restores the logger's inherited level, so the next call logs again.
        logging.setLogLevel(UserController.class.getName(), null);
        controller.register2();
        // 2 × 5,000,000 calls plus this one give 10000001, which is reached only if no increment
        // was lost.
        assertThat(output).contains("test2 ...10000001");
    }

    @Test
    void emptyPasswordLogsEmptyValue(CapturedOutput output) throws Exception {
        write("alice", "");
        assertThat(rest.getForEntity("/v1/test", String.class).getStatusCode()).isEqualTo(HttpStatus.OK);
        // An empty password is logged as an empty value, so the line ends right after the equals
        // sign with no mask.
        assertThat(output).contains("read user passwd=" + System.lineSeparator()).doesNotContain("******");
    }

    @Test
    void missingFileFailsRequest() throws Exception {
        write("alice", "s3cret");
        Files.delete(DIR.resolve("passwd"));
        assertThat(rest.getForEntity("/v1/test", String.class).getStatusCode())
                .isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
    }
}
