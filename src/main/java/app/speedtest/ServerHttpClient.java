/*
 * Sends GET and form POST requests to the configured application server with bounded retries, and
 * reports GET failures to a remote database through logErrorToDb. Each public entry point sets
 * timeouts and calls an outer loop, which retries only when a ConnectTimeoutException escapes. The
 * inner do methods catch other failures, count attempts and call themselves again with the new
 * count. After an SSLPeerUnverifiedException they switch to a DefaultHttpClient. The attempt count
 * is passed into each call, and each path stops once it reaches three. Every attempt builds its
 * own client and shuts down its connection manager afterwards.
 */
package app.speedtest;

import java.io.IOException;
import java.util.ArrayList;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.swing.JOptionPane;
import javax.xml.rpc.Service;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public final class ServerHttpClient {

    private final Reporter logger;
    /**
     * Service handle used by logErrorToDb to record errors.
     */
    private final Service service = ArpScanner.createService();

    /**
     * Both base URLs are built once, when the class loads, from the configured server address;
     * POST requests always use the HTTPS one.
     */
    private static final String httpsBaseUrl = "https://" + ConfigKey.appServerURL.getValue() + "/";
    private static final String httpBaseUrl = "http://" + ConfigKey.appServerURL.getValue() + "/";

    public ServerHttpClient(Reporter log) {
        logger = log;
    }

    /**
     * Fills slots 0, 2, 9 and 10 of a 32-slot argument array, leaving the rest null, and calls
     * executeSQLQuery through ArpScanner. A null or "0" result shows an error dialog and ends the
     * whole JVM with status 0, so a failed log write stops the program, even in the middle of a
     * request.
     */
    private void logErrorToDb(long requestNumber, int errorTypeId, String errorMessage) {

        Object[] args = new Object[32];

        args[0] = 15;
        args[2] = Long.toString(requestNumber);
        args[9] = Integer.toString(errorTypeId);
        args[10] = errorMessage;

        Object serviceResult = ArpScanner.callService(service, "executeSQLQuery", args);

        if (serviceResult == null || serviceResult.equals("0")) {
            JOptionPane.showMessageDialog(
                    null,
                    "Greska prilikom upisa greske u bazu !",
                    "Greska",
                    JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }

    }

    // ======================================================================
    // GET
    // ======================================================================

    /**
     * Requests baseUrl + endpoint.
     */
    public String httpGet(String endpoint, String baseUrl, long clientRequestNumber) {
        // Allows 13 s to connect and 15 s of silence while reading; the same params are used for
        // every attempt.
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 13000);
        HttpConnectionParams.setSoTimeout(params, 15000);

        int attempt = 0;
        int maxAttempts = 3;

        // Returns the response body, or null once retries are used up; control comes back here for
        // another pass only when a ConnectTimeoutException leaves doGet.
        while (true) {
            try {
                return doGet(
                        baseUrl + endpoint + "",
                        params,
                        attempt,
                        clientRequestNumber);

            } catch (ConnectTimeoutException timeoutEx) {
                // This count is separate from the retries doGet makes internally; each of those
                // starts from the value passed in here.
                attempt++;
                if (attempt >= maxAttempts) {
                    timeoutEx.printStackTrace();
                    String errorMessage = "ConnectionTimeout: " + timeoutEx.toString() + "Aborting\n";
                    logErrorToDb(clientRequestNumber, 23, errorMessage);
                    System.out.println(errorMessage);
                    return null;
                } else {
                    System.out.println("ConnectionTimeout: Retrying " + attempt + "\n");
                }
            }
        } // end of loop
    }

    /**
     * Makes one GET attempt through ArpScanner's client. BasicResponseHandler returns the body for
     * 2xx statuses and throws HttpResponseException, a ClientProtocolException, for other
     * statuses, so error statuses fall into the IOException branch and are retried like network
     * failures.
     */
    private String doGet(
            String url,
            HttpParams params,
            int attemptsAlreadyMade,
            long clientRequestNumber) throws ConnectTimeoutException {
        // Counts the tries made before this call. Starting from 0, failures retry at counts 1 and
        // 2 and give up at 3, so one request makes at most three attempts along this path.
        int attempt = attemptsAlreadyMade;
        int maxAttempts = 3;

        HttpClient httpClient = ArpScanner.createHttpClient(params);

        HttpGet request = new HttpGet(url);
        ResponseHandler<String> handler = new BasicResponseHandler();
        String jsonResponse = null;
        logger.logMessage("Executing server request ");
        try {
            // execute with a ResponseHandler consumes the entity itself, so only the body string
            // survives the call.
            jsonResponse = httpClient.execute(request, handler);
            System.out.println("\nExecuting server request ");
            logger.logMessage("Finished executing server request");
            return jsonResponse;

        } catch (SSLPeerUnverifiedException sslEx) {
            // SSLPeerUnverifiedException extends IOException, so this catch has to stay above the
            // IOException catch to be reached.
            attempt++;
            if (attempt >= maxAttempts) {
                sslEx.printStackTrace();
                String errorMessage = "Greska u metodi doHttpGet(), SSLPeerUnverifiedException: " + sslEx.toString()
                        + ", uri: " + url + ", Aborting\n";
                logErrorToDb(clientRequestNumber, 23, errorMessage);
                System.out.println(errorMessage);
                return null;
            } else {
                // The incremented count is passed along, so the default client gets only the tries
                // that are left: an SSL failure on the first try leaves it two.
                System.out.println("SSLPeerUnverifiedException: Retrying " + attempt + "\n");
                // retry with a plain client when the peer cannot be verified
                return doGetWithDefaultClient(
                        url,
                        params,
                        attempt,
                        clientRequestNumber);

            }

        } catch (IOException ioEx) {
            attempt++;
            if (attempt >= maxAttempts) {
                ioEx.printStackTrace();
                String errorMessage = "Greska u metodi doHttpGet(), IOException: " + ioEx.toString()
                        + ", uri: " + url + ", Aborting\n";
                // Every GET that gives up is recorded with error type 23, whichever exception
                // ended it.
                logErrorToDb(clientRequestNumber, 23, errorMessage);
                System.out.println(errorMessage);
                return null;
            } else {
                System.out.println("IOException: Retrying " + attempt + "\n");
                return doGet(
                        url,
                        params,
                        attempt,
                        clientRequestNumber);
            }

        } catch (Exception ex) {
            // Any other exception from execute is counted and retried the same way.
            attempt++;
            if (attempt >= maxAttempts) {
                ex.printStackTrace();
                String errorMessage = "Greska u metodi doHttpGet(), Exception: " + ex.toString()
                        + ", uri: " + url + ", Aborting\n";
                logErrorToDb(clientRequestNumber, 23, errorMessage);
                System.out.println(errorMessage);
                return null;
            } else {
                System.out.println("Exception: Retrying " + attempt + "\n");
                return doGet(
                        url,
                        params,
                        attempt,
                        clientRequestNumber);
            }

        } finally {
            // Runs after any nested retry returns, so each recursion level's client stays open
            // until the levels above it unwind.
            httpClient.getConnectionManager().shutdown();
        }
    }

    // ======================================================================
    // GET – DEFAULT (non-custom) CLIENT
    // ======================================================================
    private String doGetWithDefaultClient(
            String url,
            HttpParams params,
            int attemptsAlreadyMade,
            long clientRequestNumber) {
        int attempt = attemptsAlreadyMade;
        int maxAttempts = 3;

        // A DefaultHttpClient built from the same timeout params replaces ArpScanner's client;
        // further retries recurse into this method and never go back to the ArpScanner client.
        HttpClient httpClient = new DefaultHttpClient(params);

        HttpGet request = new HttpGet(url);
        ResponseHandler<String> handler = new BasicResponseHandler();
        String jsonResponse = null;
        logger.logMessage("Executing server request ");
        try {
            // Here too BasicResponseHandler turns non-2xx statuses into exceptions that use up
            // tries.
            jsonResponse = httpClient.execute(request, handler);
            System.out.println("\nExecuting server request ");
            logger.logMessage("Finished executing server request");
            return jsonResponse;

        } catch (ClientProtocolException clientEx) {
            // ClientProtocolException, which includes non-2xx statuses from BasicResponseHandler,
            // is caught before the general IOException it extends.
            attempt++;
            if (attempt >= maxAttempts) {
                clientEx.printStackTrace();
                String errorMessage = "Greska u metodi doHttpGet(), ClientProtocolException: " + clientEx.toString()
                        + ", uri: " + url + ", Aborting\n";
                logErrorToDb(clientRequestNumber, 23, errorMessage);
                System.out.println(errorMessage);
                return null;
            } else {
                System.out.println("ClientProtocolException: Retrying " + attempt + "\n");
                return doGetWithDefaultClient(
                        url,
                        params,
                        attempt,
                        clientRequestNumber);
            }

        } catch (IOException ioEx) {
            attempt++;
            if (attempt >= maxAttempts) {
                ioEx.printStackTrace();
                String errorMessage = "Greska u metodi doHttpGet(), IOException: " + ioEx.toString()
                        + ", uri: " + url + ", Aborting\n";
                logErrorToDb(clientRequestNumber, 23, errorMessage);
                System.out.println(errorMessage);
                return null;
            } else {
                System.out.println("IOException: Retrying " + attempt + "\n");
                return doGetWithDefaultClient(
                        url,
                        params,
                        attempt,
                        clientRequestNumber);
            }

        } catch (Exception ex) {
            attempt++;
            if (attempt >= maxAttempts) {
                ex.printStackTrace();
                String errorMessage = "Greska u metodi doHttpGet(), Exception: " + ex.toString()
                        + ", uri: " + url + ", Aborting\n";
                logErrorToDb(clientRequestNumber, 23, errorMessage);
                System.out.println(errorMessage);
                return null;
            } else {
                System.out.println("Exception: Retrying " + attempt + "\n");
                return doGetWithDefaultClient(
                        url,
                        params,
                        attempt,
                        clientRequestNumber);
            }

        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    // ======================================================================
    // POST
    // ======================================================================

    public String httpPost(
            String endpoint,
            ArrayList querystrings,
            long clientRequestNumber) {
        // POST attempts allow 60 s to connect and 60 s of read silence. None of their failures are
        // written to the database; messages only go to standard output.
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
        HttpConnectionParams.setSoTimeout(params, 60 * 1000);

        int attempt = 0;

        return postWithRetry(
                endpoint,
                params,
                querystrings,
                attempt,
                -1L);
    }

    private String postWithRetry(
            String endpoint,
            HttpParams params,
            ArrayList querystrings,
            int attempt,
            long clientRequestNumber) {
        int maxAttempts = 3;

        // Loops only for a ConnectTimeoutException that escapes doPost, counting it against the
        // same three-try limit; any other outcome returns at once.
        while (true) {
            try {
                return doPost(
                        endpoint,
                        params,
                        querystrings,
                        attempt,
                        clientRequestNumber);

            } catch (ConnectTimeoutException timeoutEx) {
                // This count starts from the value given and is not updated by the retries made
                // inside doPost.
                attempt++;
                if (attempt >= maxAttempts) {
                    timeoutEx.printStackTrace();
                    String errorMessage = "ConnectionTimeout: " + timeoutEx.toString() + "Aborting\n";
                    System.out.println(errorMessage);
                    return null;
                } else {
                    System.out.println("ConnectionTimeout: Retrying " + attempt + "\n");
                }
            }
        } // end of loop
    }

    private String doPost(
            String endpoint,
            HttpParams params,
            ArrayList querystrings,
            int attemptsAlreadyMade,
            long clientRequestNumber) throws ConnectTimeoutException {
        int attempt = attemptsAlreadyMade;
        int maxAttempts = 3;

        // Makes one POST attempt. The body is read whatever the status code, so unlike a GET, an
        // error page is returned as the result instead of being retried.
        HttpClient httpClient = ArpScanner.createHttpClient(params);

        try {
            String url = httpsBaseUrl + endpoint;
            HttpPost post = new HttpPost(url);
            // querystrings must hold name/value pairs, as UrlEncodedFormEntity requires; they are
            // sent as a UTF-8 application/x-www-form-urlencoded body.
            post.setEntity(new UrlEncodedFormEntity(querystrings, "UTF-8"));

            HttpResponse response = httpClient.execute(post);
            // EntityUtils.toString reads the whole entity before the finally block shuts the
            // connection manager down.
            String r = EntityUtils.toString(response.getEntity());
            return r;

        } catch (ClientProtocolException clientEx) {
            attempt++;
            if (attempt >= maxAttempts) {
                clientEx.printStackTrace();
                String errorMessage = "Greska u metodi doHttpPost_new(), ClientProtocolException: " + clientEx.toString()
                        + ", uri: " + httpsBaseUrl + endpoint + ", Aborting\n";
                System.out.println(errorMessage);
                return null;
            } else {
                System.out.println("ClientProtocolException: Retrying " + attempt + "\n");
                return doPost(
                        endpoint,
                        params,
                        querystrings,
                        attempt,
                        clientRequestNumber);
            }
        } catch (SSLPeerUnverifiedException sslEx) {
            // ClientProtocolException and SSLPeerUnverifiedException both extend IOException, so
            // they must come before the IOException catch; their order relative to each other does
            // not matter.
            attempt++;
            if (attempt >= maxAttempts) {
                sslEx.printStackTrace();
                String errorMessage = "Greska u metodi doHttpPost_new(), SSLPeerUnverifiedException: " + sslEx.toString()
                        + ", uri: " + httpsBaseUrl + endpoint + ", Aborting\n";
                System.out.println(errorMessage);
                return null;
            } else {
                // Switches to doPostWithDefaultClient with the incremented count, so its loop has
                // only the remaining tries.
                System.out.println("SSLPeerUnverifiedException: Retrying " + attempt + "\n");
                // retry with a plain client when the peer cannot be verified
                return doPostWithDefaultClient(
                        endpoint,
                        params,
                        querystrings,
                        attempt,
                        clientRequestNumber);

            }

        } catch (IOException ioEx) {
            // Catches every other IOException, whatever its cause, and retries it through a fresh
            // doPost call.
            attempt++;
            if (attempt >= maxAttempts) {
                ioEx.printStackTrace();
                String errorMessage = "Greska u metodi doHttpPost_new(), ConnectionTimeout: " + ioEx.toString()
                        + ", uri: " + httpsBaseUrl + endpoint + ", Aborting\n";
                System.out.println(errorMessage);
                return null;
            } else {
                System.out.println("ConnectionTimeout: Retrying " + attempt + "\n");
                return doPost(
                        endpoint,
                        params,
                        querystrings,
                        attempt,
                        clientRequestNumber);
            }
        } catch (Exception ex) {
            attempt++;
            if (attempt >= maxAttempts) {
                ex.printStackTrace();
                String errorMessage = "Greska u metodi doHttpPost_new(), Exception: " + ex.toString()
                        + ", uri: " + httpsBaseUrl + endpoint + ", Aborting\n";
                System.out.println(errorMessage);
                return null;
            } else {
                System.out.println("Exception: Retrying " + attempt + "\n");
                return doPost(
                        endpoint,
                        params,
                        querystrings,
                        attempt,
                        clientRequestNumber);
            }
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    private String doPostWithDefaultClient(
            String endpoint,
            HttpParams params,
            ArrayList querystrings,
            int attemptsAlreadyMade,
            long clientRequestNumber) {
        // Unlike the other retry paths, this one loops instead of recursing: each pass makes a new
        // DefaultHttpClient, and the finally block shuts it down before the next pass starts.
        int attempt = attemptsAlreadyMade;
        int maxAttempts = 3;

        while (true) {
            HttpClient httpClient = new DefaultHttpClient(params);
            try {
                String url = httpsBaseUrl + endpoint;
                HttpPost post = new HttpPost(url);
                post.setEntity(new UrlEncodedFormEntity(querystrings, "UTF-8"));

                // Like doPost, returns the body for any status code.
                HttpResponse response = httpClient.execute(post);
                String r = EntityUtils.toString(response.getEntity());
                return r;
            } catch (ClientProtocolException clientEx) {
                attempt++;
                if (attempt >= maxAttempts) {
                    clientEx.printStackTrace();
                    String errorMessage = "Greska u metodi doHttpPost_new(), ClientProtocolException: " + clientEx.toString()
                            + ", uri: " + httpsBaseUrl + endpoint + ", Aborting\n";
                    System.out.println(errorMessage);
                    return null;
                } else {
                    // There is no return here, so control runs through the finally block and back
                    // to the top of the loop for another try.
                    System.out.println("ClientProtocolException: Retrying " + attempt + "\n");
                }
            } catch (IOException ioEx) {
                attempt++;
                if (attempt >= maxAttempts) {
                    ioEx.printStackTrace();
                    String errorMessage = "Greska u metodi doHttpPost_new(), ConnectionTimeout: " + ioEx.toString()
                            + ", uri: " + httpsBaseUrl + endpoint + ", Aborting\n";
                    System.out.println(errorMessage);
                    return null;
                } else {
                    System.out.println("ConnectionTimeout: Retrying " + attempt + "\n");
                }
            } catch (Exception ex) {
                attempt++;
                if (attempt >= maxAttempts) {
                    ex.printStackTrace();
                    String errorMessage = "Greska u metodi doHttpPost_new(), Exception: " + ex.toString()
                            + ", uri: " + httpsBaseUrl + endpoint + ", Aborting\n";
                    System.out.println(errorMessage);
                    return null;
                } else {
                    System.out.println("Exception: Retrying " + attempt + "\n");
                }
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

        } // end of loop

    }

}
