/*
 * The in-memory replacement of the app's REST server (the real one cannot be had). It is written
 * from the app's calls and answers with the app's own model and service classes as JSON: accounts,
 * sessions, codes, photos, feedback, GCM tokens, crash reports and, through TripStore, the sync
 * collections, and the web host's help and terms pages. Mails and push messages are kept in outboxes
 * instead of being sent.
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=de.ixtebex.fahrmit.server.ReplacementServer
 */
package de.ixtebex.fahrmit.server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.ixtebex.hoerimit.common.model.Feedback;
import de.ixtebex.hoerimit.common.model.ModelVersion;
import de.ixtebex.hoerimit.common.model.Person;
import de.ixtebex.hoerimit.common.model.RegisteredUser;
import de.ixtebex.hoerimit.common.service.AuthenticateRequest;
import de.ixtebex.hoerimit.common.service.AuthenticateResponse;
import de.ixtebex.hoerimit.common.service.EmailVerificationRequest;
import de.ixtebex.hoerimit.common.service.FeedbackRequest;
import de.ixtebex.hoerimit.common.service.GCMDeregistrationRequest;
import de.ixtebex.hoerimit.common.service.GCMRegistrationRequest;
import de.ixtebex.hoerimit.common.service.GCMRegistrationResponse;
import de.ixtebex.hoerimit.common.service.PasswordChangeRequest;
import de.ixtebex.hoerimit.common.service.PasswordResetRequest;
import de.ixtebex.hoerimit.common.service.PasswordResetResponse;
import de.ixtebex.hoerimit.common.service.RegistrationRequest;
import de.ixtebex.hoerimit.common.service.RegistrationResult;
import de.ixtebex.hoerimit.common.service.ServiceError;
import de.ixtebex.hoerimit.common.service.ServiceResponse;
import de.ixtebex.hoerimit.common.service.SignoutRequest;
import de.ixtebex.hoerimit.common.service.UpdateProfileRequest;
import de.ixtebex.hoerimit.common.service.UpdateProfileResult;
import de.ixtebex.hoerimit.common.service.UpdateSettingsResult;
import de.ixtebex.hoerimit.common.service.UploadRequest;
import de.ixtebex.hoerimit.common.service.UploadResult;
import de.ixtebex.hoerimit.common.util.PasswordEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ReplacementServer {

    public static final int DEFAULT_PORT = 8080;
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    /** The web host's pages that the app shows: help and terms, as plain HTML. */
    private static final Map<String, String> PAGES = Map.of(
            "hilfe", page("Hilfe", "Hier steht die Hilfe zur App: wie du Fahrten anbietest, Fahrten suchst und"
                    + " anderen Nutzern schreibst."),
            "agb", page("Allgemeine Geschäftsbedingungen", "Hier stehen die Allgemeinen Geschäftsbedingungen, denen"
                    + " du mit der Registrierung zustimmst."));

    final ObjectMapper mapper = new ObjectMapper();
    /** The oldest app version the server still serves. */
    public int minCompatibleVersion = ModelVersion.MINIMALCOMPATIBLEVERSION;
    private final SecureRandom random = new SecureRandom();
    private final PasswordEncoder passwordEncoder = new PasswordEncoder();
    private HttpServer httpServer;

    public final Map<UUID, RegisteredUser> users = new ConcurrentHashMap<>();
    private final Set<UUID> verifiedUsers = Collections.synchronizedSet(new HashSet<UUID>());
    public final Map<String, UUID> sessions = new ConcurrentHashMap<>();
    /** Mails the server "sent": recipient, subject and text with its link or code. */
    public final List<String> mails = Collections.synchronizedList(new ArrayList<String>());
    public final Map<UUID, byte[]> photos = new ConcurrentHashMap<>();
    public final List<Feedback> feedback = Collections.synchronizedList(new ArrayList<Feedback>());
    public final Map<UUID, Set<String>> gcmTokens = new ConcurrentHashMap<>();
    public final Map<String, String> crashReports = new ConcurrentHashMap<>();
    public final TripStore trips = new TripStore(this);

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new ReplacementServer().start(port);
        System.out.println("Replacement server listening on http://localhost:" + port);
    }

    public void start(int port) throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        httpServer.createContext("/", this::handle);
        httpServer.start();
    }

    public void stop() {
        httpServer.stop(0);
    }

    /** The public view of a user, as every other user sees it. */
    Person publicView(UUID userId) {
        RegisteredUser user = users.get(userId);
        if (user == null) {
            return null;
        }
        Person person = new Person(user.id, user.firstName + " " + user.lastName, user.email, user.city,
                user.carRegistrationNumber, user.mobilNumber, user.driver);
        person.passenger = user.passenger;
        person.securityCodeSavedByUser = user.securityCodeSavedByUser;
        return person;
    }

    /** The view the user gets of himself: the public view and the birthday. */
    Person selfView(UUID userId) {
        Person person = publicView(userId);
        person.birthday = users.get(userId).birthday;
        return person;
    }

    private static final class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            String method = exchange.getRequestMethod();
            byte[] body = readAll(exchange.getRequestBody());
            Object result = route(exchange, method, path.split("/"), body);
            if (result instanceof byte[]) {
                send(exchange, 200, "image/jpeg", (byte[]) result);
            } else if (result instanceof String) {
                send(exchange, 200, "text/html; charset=UTF-8", ((String) result).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json", mapper.writeValueAsBytes(result));
            }
        } catch (HttpError e) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("status", e.status);
            error.put("error", e.status == 401 ? "Unauthorized" : e.status == 404 ? "Not Found" : "Bad Request");
            error.put("message", e.getMessage());
            send(exchange, e.status, "application/json", mapper.writeValueAsBytes(error));
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(exchange, 400, "application/json", mapper.writeValueAsBytes(
                    Map.of("status", 400, "error", "Bad Request", "message", String.valueOf(e.getMessage()))));
        }
    }

    private Object route(HttpExchange exchange, String method, String[] p, byte[] body) throws IOException, HttpError {
        // p[0] is "" for the leading slash
        if (p.length >= 3 && p[1].equals("logs") && p[2].equals("catch")) {
            String id = p.length > 3 ? p[3] : UUID.randomUUID().toString();
            crashReports.put(id, new String(body, StandardCharsets.UTF_8));
            return Map.of("ok", true);
        }
        if (p.length == 2 && method.equals("GET") && PAGES.containsKey(p[1])) {
            return PAGES.get(p[1]);
        }
        if (p.length < 2 || !p[1].equals("api")) {
            throw new HttpError(404, "no such resource");
        }
        if (p.length == 2) {
            return Map.of(ModelVersion.MINIMALCOMPATIBLEVERSIONKEY, String.valueOf(minCompatibleVersion));
        }
        UUID sessionUser = sessionUser(exchange);
        switch (p[2]) {
            case "account":
                return account(method, p, body, sessionUser);
            case "feedback":
                FeedbackRequest feedbackRequest = mapper.readValue(body, FeedbackRequest.class);
                feedback.add(feedbackRequest.feedback);
                return new ServiceResponse();
            case "gcm":
                return gcm(p, body, sessionUser);
            case "sync":
                if (p.length == 4 && p[3].equals("stops")) {
                    return trips.stops();
                }
                if (p.length == 4 && p[3].equals("cities")) {
                    return trips.cities();
                }
                if (p.length == 5) {
                    UUID user = requireUser(sessionUser, p[3]);
                    if (method.equals("POST")) {
                        return trips.push(user, p[4], body);
                    }
                    return trips.fetch(user, p[4]);
                }
                break;
            default:
                break;
        }
        throw new HttpError(404, "no such resource");
    }

    private Object account(String method, String[] p, byte[] body, UUID sessionUser) throws IOException, HttpError {
        String action = p.length > 3 ? p[3] : "";
        if (p.length == 5 && p[4].equals("photo")) {
            requireSession(sessionUser);
            byte[] photo = photos.get(UUID.fromString(p[3]));
            if (photo == null) {
                throw new HttpError(404, "no photo");
            }
            return photo;
        }
        if (p.length == 6 && p[4].equals("email") && p[5].equals("verify")) {
            return verifyEmail(UUID.fromString(p[3]), mapper.readValue(body, EmailVerificationRequest.class));
        }
        switch (action) {
            case "register":
                return register(mapper.readValue(body, RegistrationRequest.class));
            case "authenticate":
                return authenticate(mapper.readValue(body, AuthenticateRequest.class));
            case "password":
                if (p.length > 4 && p[4].equals("reset")) {
                    return resetPassword(mapper.readValue(body, PasswordResetRequest.class));
                }
                return changePassword(mapper.readValue(body, PasswordChangeRequest.class));
            case "profile":
                return updateProfile(requireSession(sessionUser), mapper.readValue(body, UpdateProfileRequest.class));
            case "settings":
                requireSession(sessionUser);
                return new UpdateSettingsResult();
            case "signout":
                requireSession(sessionUser);
                SignoutRequest signoutRequest = mapper.readValue(body, SignoutRequest.class);
                sessions.remove(signoutRequest.sessionId);
                return new ServiceResponse();
            case "uploadPhoto":
                UploadRequest uploadRequest = mapper.readValue(body, UploadRequest.class);
                // Right after registration the photo comes without a session, for a user that is
                // not verified yet.
                if (sessionUser == null ? verifiedUsers.contains(uploadRequest.userId) || !users.containsKey(uploadRequest.userId)
                        : !sessionUser.equals(uploadRequest.userId)) {
                    throw new HttpError(401, "not allowed to upload this photo");
                }
                photos.put(uploadRequest.userId, Base64.getDecoder().decode(uploadRequest.image));
                UploadResult uploadResult = new UploadResult();
                uploadResult.ok = true;
                return uploadResult;
            default:
                throw new HttpError(404, "no such resource");
        }
    }

    private RegistrationResult register(RegistrationRequest request) {
        RegistrationResult result = new RegistrationResult();
        RegisteredUser user = request.user;
        if (user == null || user.email == null || user.email.isEmpty() || findByEmail(user.email) != null) {
            result.message = "Diese E-Mail-Adresse ist bereits registriert.";
            return result;
        }
        if (request.password == null || request.password.isEmpty() || !request.password.equals(request.passwordRepeat)) {
            result.message = "Die Passwörter stimmen nicht überein.";
            return result;
        }
        if (user.firstName == null || user.lastName == null || user.city == null) {
            result.message = "Name und Wohnort sind erforderlich.";
            return result;
        }
        user.id = UUID.randomUUID();
        user.registrationDate = new Date();
        user.passwordChecksum = passwordEncoder.encode(request.password);
        user.verificationCode = code(6);
        user.securityCode = code(6);
        user.securityCodeSentToAuthority = true;
        users.put(user.id, user);
        // In this stub both mails are only appended to the mails list and never delivered. The
        // real server has to deliver them, because the user needs the verification code from the
        // first mail to finish verifyEmail; the reset mail in resetPassword is kept the same way.
        mails.add(user.email + " | E-Mail bestätigen | http://localhost/activateAccount?email=" + user.email
                + "&code=" + user.verificationCode);
        mails.add(user.city + " | Sicherheitscode für " + user.email + " | " + user.securityCode);
        result.ok = true;
        result.userId = user.id;
        result.message = user.firstName + " " + user.lastName;
        return result;
    }

    private AuthenticateResponse authenticate(AuthenticateRequest request) {
        AuthenticateResponse response = new AuthenticateResponse();
        RegisteredUser user = findByEmail(request.email);
        if (user == null || request.password == null) {
            response.errors.add(new ServiceError("INVALID_CREDENTIALS", "E-Mail oder Passwort falsch"));
        } else if (passwordEncoder.encode(request.password).equals(user.passwordChecksum)) {
            if (verifiedUsers.contains(user.id)) {
                openSession(response, user.id);
            } else {
                response.errors.add(new ServiceError("EMAIL_VERIFICATION_REQUIRED", "E-Mail-Adresse nicht bestätigt"));
                response.user = publicView(user.id);
            }
        } else if (request.password.equals(user.resetCode)) {
            response.errors.add(new ServiceError("PASSWORD_CHANGE_REQUIRED", "Neues Passwort erforderlich"));
            response.user = publicView(user.id);
            response.user.resetCode = user.resetCode;
        } else {
            response.errors.add(new ServiceError("INVALID_CREDENTIALS", "E-Mail oder Passwort falsch"));
        }
        return response;
    }

    private AuthenticateResponse verifyEmail(UUID userId, EmailVerificationRequest request) {
        AuthenticateResponse response = new AuthenticateResponse();
        RegisteredUser user = users.get(userId);
        String checksum = request.passwordCheckSum;
        if (user == null || request.email == null || !request.email.equalsIgnoreCase(user.email) || checksum == null
                || !(checksum.equals(user.passwordChecksum) || passwordEncoder.encode(checksum).equals(user.passwordChecksum))) {
            response.errors.add(new ServiceError("INVALID_CREDENTIALS", "E-Mail oder Passwort falsch"));
        } else if (!verifiedUsers.contains(userId) && (user.verificationCode == null || !user.verificationCode.equals(request.verificationCode))) {
            response.errors.add(new ServiceError("INVALID_EMAIL_VERIFICATION_CODE", "Bestätigungscode ungültig"));
        } else {
            verifiedUsers.add(userId);
            user.verificationCode = null;
            openSession(response, userId);
        }
        return response;
    }

    private PasswordResetResponse resetPassword(PasswordResetRequest request) {
        PasswordResetResponse response = new PasswordResetResponse();
        RegisteredUser user = findByEmail(request.email);
        if (user == null) {
            response.errors.add(new ServiceError("UNKNOWN_EMAIL", "E-Mail-Adresse unbekannt"));
        } else {
            user.resetCode = code(8);
            mails.add(user.email + " | Passwort zurücksetzen | http://localhost/resetPassword?email=" + user.email
                    + "&code=" + user.resetCode);
        }
        return response;
    }

    private AuthenticateResponse changePassword(PasswordChangeRequest request) {
        AuthenticateResponse response = new AuthenticateResponse();
        RegisteredUser user = request.userId == null ? null : users.get(request.userId);
        if (user == null || user.resetCode == null || !user.resetCode.equals(request.resetCode)
                || request.newPassword == null || request.newPassword.isEmpty()) {
            response.errors.add(new ServiceError("INVALID_RESET_CODE", "Code ungültig"));
        } else {
            user.passwordChecksum = passwordEncoder.encode(request.newPassword);
            user.resetCode = null;
            verifiedUsers.add(user.id);
            openSession(response, user.id);
        }
        return response;
    }

    private UpdateProfileResult updateProfile(UUID userId, UpdateProfileRequest request) throws HttpError {
        if (!userId.equals(request.userId)) {
            throw new HttpError(401, "not your profile");
        }
        RegisteredUser user = users.get(userId);
        if (request.securityCode != null && !request.securityCode.isEmpty() && !user.securityCodeSavedByUser) {
            if (!request.securityCode.equals(user.securityCode)) {
                return new UpdateProfileResult(false, null, "Sicherheitscode ungültig");
            }
            user.securityCodeSavedByUser = true;
        }
        user.city = request.city;
        user.birthday = request.birthday;
        user.passenger = request.passenger;
        user.driver = request.driver;
        user.mobilNumber = request.mobilNumber;
        user.carRegistrationNumber = request.carRegistrationNumber;
        return new UpdateProfileResult(true, selfView(userId), null);
    }

    private ServiceResponse gcm(String[] p, byte[] body, UUID sessionUser) throws IOException, HttpError {
        if (p.length == 5 && p[4].equals("register")) {
            UUID user = requireUser(sessionUser, p[3]);
            GCMRegistrationRequest request = mapper.readValue(body, GCMRegistrationRequest.class);
            gcmTokens.computeIfAbsent(user, k -> Collections.synchronizedSet(new HashSet<String>())).add(request.registrationId);
            return new GCMRegistrationResponse();
        }
        if (p.length == 5 && p[4].equals("unregister")) {
            GCMDeregistrationRequest request = mapper.readValue(body, GCMDeregistrationRequest.class);
            Set<String> tokens = gcmTokens.get(UUID.fromString(p[3]));
            if (tokens != null) {
                tokens.remove(request.registrationId);
            }
            return new ServiceResponse();
        }
        throw new HttpError(404, "no such resource");
    }

    private void openSession(AuthenticateResponse response, UUID userId) {
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, userId);
        response.user = selfView(userId);
        response.sessionId = sessionId;
    }

    public RegisteredUser findByEmail(String email) {
        for (RegisteredUser user : users.values()) {
            if (email != null && email.equalsIgnoreCase(user.email)) {
                return user;
            }
        }
        return null;
    }

    /** The user of the Basic email:sessionId header, or null without a valid one. */
    private UUID sessionUser(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = decoded.lastIndexOf(':');
        if (colon < 0) {
            return null;
        }
        UUID userId = sessions.get(decoded.substring(colon + 1));
        RegisteredUser user = userId == null ? null : users.get(userId);
        return user != null && user.email.equalsIgnoreCase(decoded.substring(0, colon)) ? userId : null;
    }

    private UUID requireSession(UUID sessionUser) throws HttpError {
        if (sessionUser == null) {
            throw new HttpError(401, "no valid session");
        }
        return sessionUser;
    }

    private UUID requireUser(UUID sessionUser, String pathUser) throws HttpError {
        if (sessionUser == null || !sessionUser.toString().equals(pathUser)) {
            throw new HttpError(401, "no valid session for this user");
        }
        return sessionUser;
    }

    private String code(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        }
        return sb.toString();
    }

    private static String page(String title, String text) {
        return "<!DOCTYPE html><html lang=\"de\"><head><meta charset=\"UTF-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
