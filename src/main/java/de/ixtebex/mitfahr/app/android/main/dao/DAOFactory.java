/*
 * Builds the app's data-access objects, facades, REST service clients and server sync objects on
 * demand. Each getter creates a new object on every call: table DAOs wrap the doc DAO that
 * DatabaseHelper supplies for their doc class, facades bundle several freshly made DAOs with the
 * current user, and sync objects take the user from AppConstants at the moment of the call.
 * Nothing is cached here, so two calls never return the same DAO or facade instance.
 */
package de.ixtebex.mitfahr.app.android.main.dao;

import de.ixtebex.hoerimit.common.model.City;
import de.ixtebex.hoerimit.common.model.Conversation;
import de.ixtebex.hoerimit.common.model.LogMessage;
import de.ixtebex.hoerimit.common.model.RegularTripOfferTemplate;
import de.ixtebex.hoerimit.common.model.Stop;
import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.hoerimit.common.model.TripRequest;
import de.ixtebex.mitfahr.app.android.main.AppConstants;
import de.ixtebex.mitfahr.app.android.main.dao.tables.ConversationDoc;
import de.ixtebex.mitfahr.app.android.main.dao.tables.LogMessageDoc;
import de.ixtebex.mitfahr.app.android.main.dao.tables.MyRegularTripOfferDoc;
import de.ixtebex.mitfahr.app.android.main.dao.tables.MyTripOfferDoc;
import de.ixtebex.mitfahr.app.android.main.dao.tables.MyTripRequestDoc;
import de.ixtebex.mitfahr.app.android.main.dao.tables.OpenRegularTripOfferDoc;
import de.ixtebex.mitfahr.app.android.main.dao.tables.OpenTripOfferDoc;
import de.ixtebex.mitfahr.app.android.main.dao.tables.OpenTripRequestDoc;
import de.ixtebex.mitfahr.app.android.main.dao.tables.StopDoc;
import de.ixtebex.mitfahr.app.android.main.dao.tables.TripOfferDoc;
import de.ixtebex.mitfahr.app.android.main.dao.tables.TripRequestDoc;
import de.ixtebex.mitfahr.app.android.main.restapi.FeedbackAPI;
import de.ixtebex.mitfahr.app.android.main.restapi.GCMRegistrationServiceAPI;
import de.ixtebex.mitfahr.app.android.main.restapi.UserAccountServiceAPI;
import de.ixtebex.mitfahr.app.android.main.sync.ServiceGenerator;
import de.ixtebex.mitfahr.app.android.main.sync.server.CitySAO;
import de.ixtebex.mitfahr.app.android.main.sync.server.ConversationSAO;
import de.ixtebex.mitfahr.app.android.main.sync.server.InfoServer;
import de.ixtebex.mitfahr.app.android.main.sync.server.LogMessageSAO;
import de.ixtebex.mitfahr.app.android.main.sync.server.MyRegularTripOfferSAO;
import de.ixtebex.mitfahr.app.android.main.sync.server.MyTripOfferSAO;
import de.ixtebex.mitfahr.app.android.main.sync.server.MyTripRequestSAO;
import de.ixtebex.mitfahr.app.android.main.sync.server.OpenRegularTripOfferSAO;
import de.ixtebex.mitfahr.app.android.main.sync.server.OpenTripOfferSAO;
import de.ixtebex.mitfahr.app.android.main.sync.server.OpenTripRequestSAO;
import de.ixtebex.mitfahr.app.android.main.sync.server.StopSAO;
import de.ixtebex.mitfahr.app.android.main.sync.server.TripOfferSAO;
import de.ixtebex.mitfahr.app.android.main.sync.server.TripRequestSAO;
import de.ixtebex.mitfahr.app.android.main.sync.server.service.ISyncServer;

public class DAOFactory {

    /**
     * The field is final, so getInstance always goes through this plain implementation and returns
     * an ordinary DAOFactory bound to the given helper.
     */
    public static final DAOFactoryFactory daoFactoryFactory = new DAOFactoryFactory() {
        @Override
        public DAOFactory create(DatabaseHelper databaseHelper) {
            return new DAOFactory(databaseHelper);
        }
    };

    /**
     * Source of every ORMLite dao handed to the table DAOs below; set once in the constructor.
     */
    private DatabaseHelper dbHelper;

    protected DAOFactory(DatabaseHelper databaseHelper) {
        this.dbHelper = databaseHelper;
    }

    /**
     * Returns a new factory on each call, not a shared one; pass the helper whose database the
     * DAOs should use.
     */
    public static DAOFactory getInstance(DatabaseHelper dbHelper) {
        return daoFactoryFactory.create(dbHelper);
    }

    /**
     * Argument order must match the PassengerFacade constructor. The user is read from
     * AppConstants.currentUser now, so a facade built before that field changes keeps the earlier
     * reference.
     */
    public PassengerFacade getPassengerFacade() {
        return new PassengerFacade(
                getTripOfferDAO(),
                getOpenTripOfferDAO(),
                getOpenRegularTripOfferDAO(),
                getMyTripRequestDAO(),
                AppConstants.currentUser,
                getTripRequestDAO(),
                getConversationDAO()
        );
    }

    /**
     * Gets its own TripRequestDAO and ConversationDAO instances, separate from those in any
     * PassengerFacade, though both wrap whatever doc DAO the helper returns for the same doc
     * class.
     */
    public DriverFacade getDriverFacade() {
        return new DriverFacade(
                getOpenTripRequestDAO(),
                getMyTripOfferDAO(),
                getMyRegularTripOfferDAO(),
                AppConstants.currentUser,
                getTripRequestDAO(),
                getConversationDAO()
        );
    }

    /**
     * Each table getter pairs one DAO class with its doc class; swapping a doc class would point
     * the DAO at another table.
     */
    public ConversationDAO getConversationDAO() {
        return new ConversationDAO(dbHelper.getDocDAO(ConversationDoc.class));
    }

    public StopDAO getStopDAO() {
        return new StopDAO(dbHelper.getDocDAO(StopDoc.class));
    }

    /**
     * Unlike the other DAO getters this one takes its dao from getSyncInfoDAO, not getDocDAO.
     */
    public SyncInfoDAO getSyncInfoDAO() {
        return new SyncInfoDAO(dbHelper.getSyncInfoDAO());
    }

    public MyTripRequestDAO getMyTripRequestDAO() {
        return new MyTripRequestDAO(dbHelper.getDocDAO(MyTripRequestDoc.class));
    }

    public OpenTripRequestDAO getOpenTripRequestDAO() {
        return new OpenTripRequestDAO(dbHelper.getDocDAO(OpenTripRequestDoc.class));
    }

    public OpenTripOfferDAO getOpenTripOfferDAO() {
        return new OpenTripOfferDAO(dbHelper.getDocDAO(OpenTripOfferDoc.class));
    }

    public OpenRegularTripOfferDAO getOpenRegularTripOfferDAO() {
        return new OpenRegularTripOfferDAO(dbHelper.getDocDAO(OpenRegularTripOfferDoc.class));
    }

    public LogsDAO getLogsDAO() {
        return new LogsDAO(dbHelper.getDocDAO(LogMessageDoc.class));
    }

    public TripOfferDAO getTripOfferDAO() {
        return new TripOfferDAO(dbHelper.getDocDAO(TripOfferDoc.class));
    }

    /**
     * Used by both the passenger and the driver facade.
     */
    public TripRequestDAO getTripRequestDAO() {
        return new TripRequestDAO(dbHelper.getDocDAO(TripRequestDoc.class));
    }

    public MyTripOfferDAO getMyTripOfferDAO() {
        return new MyTripOfferDAO(dbHelper.getDocDAO(MyTripOfferDoc.class));
    }

    public MyRegularTripOfferDAO getMyRegularTripOfferDAO() {
        return new MyRegularTripOfferDAO(dbHelper.getDocDAO(MyRegularTripOfferDoc.class));
    }

    /**
     * InfoServer is constructed with no user or helper.
     */
    public InfoServer getInfoService() {
        return new InfoServer();
    }

    /**
     * REST clients come from ServiceGenerator.createService, one per call, for the given
     * interface.
     */
    public UserAccountServiceAPI getUserAccountService() {
        return ServiceGenerator.createService(UserAccountServiceAPI.class);
    }

    public FeedbackAPI getFeedbackService() {
        return ServiceGenerator.createService(FeedbackAPI.class);
    }

    public GCMRegistrationServiceAPI getGCMRegistrationService() {
        return ServiceGenerator.createService(GCMRegistrationServiceAPI.class);
    }

    /**
     * Sync objects are built with the user current at this moment; a null user is passed through
     * as is.
     */
    public ISyncServer<LogMessage> getLogsSAO() {
        return new LogMessageSAO(AppConstants.currentUser);
    }

    public ISyncServer<Stop> getStopSAO() {
        return new StopSAO(AppConstants.currentUser);
    }

    /**
     * getOpenTripRequestSAO, getMyTripRequestSAO and getTripRequestSAO all sync TripRequest
     * entities, but each through its own server class.
     */
    public ISyncServer<TripRequest> getOpenTripRequestSAO() {
        return new OpenTripRequestSAO(AppConstants.currentUser);
    }

    public ISyncServer<TripRequest> getMyTripRequestSAO() {
        return new MyTripRequestSAO(AppConstants.currentUser);
    }

    public ISyncServer<TripRequest> getTripRequestSAO() {
        return new TripRequestSAO(AppConstants.currentUser);
    }

    public ISyncServer<TripOffer> getMyTripOfferSAO() {
        return new MyTripOfferSAO(AppConstants.currentUser);
    }

    public ISyncServer<RegularTripOfferTemplate> getMyRegularTripOfferSAO() {
        return new MyRegularTripOfferSAO(AppConstants.currentUser);
    }

    public ISyncServer<TripOffer> getTripOfferSAO() {
        return new TripOfferSAO(AppConstants.currentUser);
    }

    public ISyncServer<TripOffer> getOpenTripOfferSAO() {
        return new OpenTripOfferSAO(AppConstants.currentUser);
    }

    public ISyncServer<RegularTripOfferTemplate> getOpenRegularTripOfferSAO() {
        return new OpenRegularTripOfferSAO(AppConstants.currentUser);
    }

    public ISyncServer<Conversation> getConversationSAO() {
        return new ConversationSAO(AppConstants.currentUser);
    }

    /**
     * The only sync object created without a user.
     */
    public ISyncServer<City> getCitySAO() {
        return new CitySAO();
    }

    /**
     * Strategy for building factories; the one in use is the anonymous daoFactoryFactory above.
     */
    public interface DAOFactoryFactory {
        DAOFactory create(DatabaseHelper databaseHelper);
    }
}
