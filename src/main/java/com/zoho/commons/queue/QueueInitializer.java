/*
 * Reads each module's zcl-queue.properties, turns every topic declared in it into a TopicInfo and
 * passes the combined name-to-topic map to QueueConfig. initialize resets the shared
 * consumer-thread counter and calls load once per file. load finds topics from keys of the form
 * name.queue.type, validates their settings, builds in-memory or ZQueue topics (creating producers
 * and consumers on the way) and sizes the consumer executor pool from the running thread total.
 * startConsumers only registers a listener when QueueConfig reports it is initialized, so it
 * belongs after initialize. Configuration errors are rethrown unless persistence reports a cold
 * start, in which case they are only logged.
 */
package com.zoho.commons.queue;

import com.adventnet.mfw.message.MessageListener;
import com.adventnet.mfw.message.Messenger;
import com.adventnet.persistence.PersistenceInitializer;
import com.zoho.commons.queue.consumer.PQConsumerInfo;
import com.zoho.commons.queue.consumer.Processor;
import com.zoho.commons.queue.consumer.ProcessorInfo;
import com.zoho.commons.queue.consumer.rejectedexecutionhandler.DefaultInMemoryQRejectionHandler;
import com.zoho.commons.queue.exception.ZCLQueueRuntimeException;
import com.zoho.commons.queue.producer.KafkaProducerConfig;
import com.zoho.commons.queue.producer.PQFallback;
import com.zoho.commons.queue.producer.PQProducerInfo;
import com.zoho.commons.util.CCommon;
import com.zoho.conf.Configuration;
import com.zoho.queue.agent.ZQAgentAPI;
import com.zoho.queue.agent.consumer.ConsumerManager;
import com.zoho.queue.agent.consumer.ZQConsumerConfig;
import com.zoho.queue.shaded.org.apache.kafka.clients.producer.Partitioner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds only static members; pqConsumersCountInThisServer is the one piece of state, written by
 * initialize and load.
 */
public class QueueInitializer {
    private static final Logger LOGGER = Logger.getLogger(QueueInitializer.class.getName());
    // The PQ consumer threads of all module files, summed over their consumer topics.
    private static int pqConsumersCountInThisServer;

    /**
     * Skips everything when the app.readonly.mode system property is true. QueueConfig.initialize
     * is never called if no topic was loaded from any file.
     */
    public static void initialize() throws Exception {
        try {
            if (Boolean.getBoolean("app.readonly.mode")) {
                LOGGER.log(Level.SEVERE, "[ZCL-Queue] Skipping the initialization of Queue Config as server is started in RO mode");
                return;
            }
            Map<String, TopicInfo<?, ?>> topicInfoMap = new HashMap<>();
            // Reset before loading so that a repeated call does not add thread counts on top of an
            // earlier run.
            pqConsumersCountInThisServer = 0;
            for (File queuePropFile : CCommon.getConfFileFromAllModules("zcl-queue.properties")) {
                load(queuePropFile, topicInfoMap);
            }
            if (!topicInfoMap.isEmpty()) {
                QueueConfig.initialize(topicInfoMap);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "[ZCL-Queue] Exception while initializing queue props :: ", e);
            // On a cold start the failure is logged and initialization simply ends with whatever
            // was loaded; otherwise it propagates to the caller.
            if (!(PersistenceInitializer.isColdStart())) {
                throw e;
            }
        }
    }

    /**
     * Runs once per properties file and adds that file's topics to the shared map; a topic name
     * already present from an earlier file is rejected.
     */
    private static void load(File file, Map<String, TopicInfo<?, ?>> topicInfoMap) throws Exception {
        Properties properties = CCommon.loadProperties(file);
        List<String> topicNames = new ArrayList<>();
        for (String key : properties.stringPropertyNames()) {
            // Splitting on a literal dot means only three-part keys such as orders.queue.type name
            // a topic, so a topic name containing a dot is never picked up. The queue and type
            // parts match case-insensitively, which lets one file yield the same name twice; the
            // second copy then fails the duplicate check below.
            String[] splits = key.split("[.]"); //No I18N
            if (splits.length == 3 && splits[1].equalsIgnoreCase("queue") && splits[2].equalsIgnoreCase("type")) {
                topicNames.add(splits[0]);
            }
        }
        for (String topicName : topicNames) {
            try {
                // valueOf is case-sensitive and throws for an unknown type; like every failure in
                // this loop, the exception is handled by the catch at the end of the topic.
                QueueConfig.QueueType queueType = QueueConfig.QueueType.valueOf(properties.getProperty(topicName + ".queue.type"));
                boolean startConsumer;
                // An in-memory topic whose consumer.start is missing or not "true" is skipped
                // entirely and never enters the map.
                if (queueType == QueueConfig.QueueType.IN_MEMORY_QUEUE) {
                    startConsumer = Boolean.parseBoolean(properties.getProperty(topicName + ".consumer.start"));
                    if (!startConsumer) {
                        continue;
                    }
                } else {
                    // A persistent topic gets a consumer only if it is listed in
                    // CONSUMER_ENABLED_TOPICS. The server count must be positive because it is the
                    // divisor in the thread-count calculation below.
                    startConsumer = PQConstants.CONSUMER_ENABLED_TOPICS.contains(topicName);
                    if (startConsumer && PQConstants.QUEUE_CONSUMER_SERVER_COUNT <= 0) {
                        throw new ZCLQueueRuntimeException(ZCLQueueRuntimeException.QueueErrorCode.CANNOT_INITIALIZE_CONSUMER, "Consumer server count should be greater than 0.");
                    }
                }
                TopicInfo<?, ?> topicInfo;

                switch (queueType) {
                    case IN_MEMORY_QUEUE:
                        // Integer.parseInt throws NumberFormatException when either key is absent,
                        // so both settings are mandatory for in-memory topics.
                        int threadCount = Integer.parseInt(properties.getProperty(topicName + ".consumer.thread.count"));
                        int queueSize = Integer.parseInt(properties.getProperty(topicName + ".consumer.queue.size"));
                        String rejectedExecutionHandlerClassName = properties.getProperty(topicName + ".consumer.rejectedexecutionhandler.class");
                        Class<? extends RejectedExecutionHandler> rejectedExecutionHandlerClass = rejectedExecutionHandlerClassName != null ? (Class<? extends RejectedExecutionHandler>) Class.forName(rejectedExecutionHandlerClassName) : null;
                        RejectedExecutionHandler rejectedExecutionHandler;
                        if (rejectedExecutionHandlerClass == null) {
                            rejectedExecutionHandler = new DefaultInMemoryQRejectionHandler(topicName);
                        } else {
                            // A configured handler class must declare a constructor that takes the
                            // topic name as its only argument.
                            rejectedExecutionHandler = rejectedExecutionHandlerClass.getDeclaredConstructor(String.class).newInstance(topicName);
                        }
                        // In-memory topics always need a processor and a valid transaction
                        // timeout, because they only reach this point when their consumer is meant
                        // to start.
                        ProcessorInfo<?, ?> iMQProcessorInfo = getProcessorInfo(topicName, properties);
                        topicInfo = new InMemoryQueueTopicInfo<>(topicName, threadCount, queueSize, iMQProcessorInfo, rejectedExecutionHandler);
                        break;
                    case ZQUEUE:
                        // Outside production, point the ZQueue server domain at the test setup
                        // before this topic's producer, consumer and topic lookup use it
                        if (!Configuration.getBoolean("production")) {
                            System.setProperty("zq.server.domain", "https://queue.example/");
                        }
                        // The group name is only required when this server will run a consumer for
                        // the topic.
                        String groupId = properties.getProperty(topicName + ".consumer.group.name");
                        if (startConsumer && Objects.isNull(groupId)) {
                            LOGGER.log(Level.SEVERE, "[ZCL-Queue] Consumer Group Name is not provided for topic {0}", new Object[]{topicName});
                            throw new ZCLQueueRuntimeException(ZCLQueueRuntimeException.QueueErrorCode.INVALID_QUEUE_CONFIG_PROVIDED, "Consumer Group Name is not provided for topic " + topicName + " in zcl-queue.properties");
                        }
                        String serviceName = properties.getProperty(topicName + ".zqueue.service");
                        String keyClassName = properties.getProperty(topicName + ".key.class");
                        String valueClassName = properties.getProperty(topicName + ".value.class");
                        String isSyncProducerProperty = properties.getProperty(topicName + ".producer.synchronous.send");
                        // Service, key class, value class and the synchronous-send flag are
                        // required whether or not a consumer starts.
                        if (Objects.isNull(serviceName) || Objects.isNull(keyClassName) || Objects.isNull(valueClassName) || Objects.isNull(isSyncProducerProperty)) {
                            LOGGER.log(Level.SEVERE, "[ZCL-Queue] Invalid configuration is provided for topic {0} - Service Name = {1} Key Class = {2} Value Class = {3} Is Synchronous Producer = {4}", new Object[]{topicName, serviceName, keyClassName, valueClassName, isSyncProducerProperty});
                            throw new ZCLQueueRuntimeException(ZCLQueueRuntimeException.QueueErrorCode.INVALID_QUEUE_CONFIG_PROVIDED, "Invalid configuration is provided for topic " + topicName + " in zcl-queue.properties");
                        }
                        Class<?> keyClass = Class.forName(keyClassName);
                        Class<?> valueClass = Class.forName(valueClassName);
                        PQTopicSerializer<?, ?> pqTopicSerializer = new PQTopicSerializer<>(keyClass, valueClass);
                        // Any value other than a case-insensitive "true" makes the producer
                        // asynchronous.
                        boolean isSynchronousProducer = Boolean.parseBoolean(isSyncProducerProperty);
                        String partitionerClassName = properties.getProperty(topicName + ".producer.partition.class");
                        // Partitioner and fallback classes are optional; null is passed on when
                        // they are not configured.
                        Class<? extends Partitioner> partitionerClass = partitionerClassName != null ? (Class<? extends Partitioner>) Class.forName(partitionerClassName) : null;
                        String fallbackClassName = properties.getProperty(topicName + ".producer.fallback.class");
                        Class<? extends PQFallback> fallbackClass = fallbackClassName != null ? (Class<? extends PQFallback>) Class.forName(fallbackClassName) : null;
                        PQTopic pqTopic = new PQTopic(serviceName, topicName);
                        pqTopic.setPQTopicSerializer(pqTopicSerializer);
                        PQTopicInfo<?, ?> pqTopicInfo = new PQTopicInfo<>(pqTopic);
                        KafkaProducerConfig kafkaProducerConfig = getKafkaProducerConfig(topicName, properties);
                        PQProducerInfo<?, ?> pqProducerInfo = PQProducerInfo.getInstance(kafkaProducerConfig, partitionerClass, fallbackClass, isSynchronousProducer);
                        pqTopicInfo.setProducerInfo(pqProducerInfo);
                        // The producer is created before the consumer settings are checked. If a
                        // later step throws, the topic is never put in the map.
                        pqTopicInfo.createProducer();
                        if (startConsumer) {
                            ProcessorInfo<?, ?> pqProcessorInfo = getProcessorInfo(topicName, properties);
                            // Defaults to 500 records per poll when the key is absent.
                            int maxRecordsInPoll = Integer.parseInt(properties.getProperty(topicName + ".consumer.max.poll.records", String.valueOf(500)));
                            if (maxRecordsInPoll <= 0) {
                                throw new ZCLQueueRuntimeException(ZCLQueueRuntimeException.QueueErrorCode.INVALID_QUEUE_CONFIG_PROVIDED, "MAX_POLL_RECORDS_CONFIG should be greater than 0 for topic " + topicName + " in zcl-queue.properties");
                            }
                            Map<String, Object> kafkaConsumerConfigMap = new HashMap<>();
                            kafkaConsumerConfigMap.put("max.poll.records", maxRecordsInPoll);
                            ZQConsumerConfig zqConsumerConfig = new ZQConsumerConfig(groupId, groupId, kafkaConsumerConfigMap);
                            // The partition count is fetched from the ZQueue agent for each
                            // consumer-enabled topic while loading.
                            Integer partitionsCount = (Integer) ZQAgentAPI.getTopicInfo(serviceName, topicName).get("totalNumberOfPartitions");
                            int threadCountInCurrentServer;
                            // Ceiling division spreads partitions across consumer servers. For
                            // example, 10 partitions and 3 servers give 10 / 3 + 1 = 4 threads,
                            // and 12 partitions with 3 servers give exactly 4.
                            if (partitionsCount % PQConstants.QUEUE_CONSUMER_SERVER_COUNT == 0) {
                                threadCountInCurrentServer = partitionsCount / PQConstants.QUEUE_CONSUMER_SERVER_COUNT;
                            } else {
                                threadCountInCurrentServer = (partitionsCount / PQConstants.QUEUE_CONSUMER_SERVER_COUNT) + 1;
                            }
                            pqConsumersCountInThisServer += threadCountInCurrentServer;
                            PQConsumerInfo<?, ?> pqConsumerInfo = new PQConsumerInfo<>(zqConsumerConfig, pqProcessorInfo, threadCountInCurrentServer);
                            pqTopicInfo.setConsumerInfo(pqConsumerInfo);
                            pqTopicInfo.createConsumer();
                        }
                        topicInfo = pqTopicInfo;
                        break;
                    default:
                        throw new IllegalArgumentException("[ZCL-Queue] Unsupported queue type : " + queueType);
                }
                if (!topicInfoMap.containsKey(topicName)) {
                    topicInfoMap.put(topicName, topicInfo);
                } else {
                    throw new ZCLQueueRuntimeException(ZCLQueueRuntimeException.QueueErrorCode.TOPIC_ALREADY_EXISTS, "[ZCL-Queue] Duplicate topic name found :: " + topicName);
                }
            } catch (Exception exception) {
                LOGGER.log(Level.SEVERE, "[ZCL-Queue] Exception while loading props", exception);
                if (!(PersistenceInitializer.isColdStart())) {
                    throw exception;
                }
            }
        }
        // The executor pool is sized to the PQ consumer threads of every file loaded so far.
        if (pqConsumersCountInThisServer > 0) {
            // Called after each file that contributed consumers, each time with the running total
            // across files.
            ConsumerManager.setSimplifiedConsumerExecutorPoolSize(pqConsumersCountInThisServer);
            LOGGER.log(Level.SEVERE, "[ZCL-Queue] Consumer Executor Pool Size configured = {0}", pqConsumersCountInThisServer);
        }
    }

    /**
     * Copies three optional producer settings into a fresh KafkaProducerConfig; absent or empty
     * values leave that config's own defaults in place. Negative numbers are clamped to 0 (for
     * example, a linger.ms of "-5" becomes 0), and non-numeric text throws NumberFormatException.
     */
    private static KafkaProducerConfig getKafkaProducerConfig(String topicName, Properties properties) {
        KafkaProducerConfig kafkaProducerConfig = new KafkaProducerConfig();
        // The parameter is reused as a key prefix, so the topic orders becomes orders.producer.
        topicName = topicName + ".producer.";
        String batchSizeStringValue = properties.getProperty(topicName + "batch.size");
        if (batchSizeStringValue != null && !batchSizeStringValue.isEmpty()) {
            kafkaProducerConfig.setBatchSize(Integer.max(0, Integer.parseInt(batchSizeStringValue)));
        }
        String lingerMsStringValue = properties.getProperty(topicName + "linger.ms");
        if (lingerMsStringValue != null && !lingerMsStringValue.isEmpty()) {
            kafkaProducerConfig.setLingerMs(Integer.max(0, Integer.parseInt(lingerMsStringValue)));
        }
        String deliveryTimeoutMsStringValue = properties.getProperty(topicName + "delivery.timeout.ms");
        if (deliveryTimeoutMsStringValue != null && !deliveryTimeoutMsStringValue.isEmpty()) {
            kafkaProducerConfig.setDeliveryTimeoutMs(Integer.max(0, Integer.parseInt(deliveryTimeoutMsStringValue)));
        }
        return kafkaProducerConfig;
    }

    /**
     * Does not start consumers itself: it subscribes a listener so that consumer startup is
     * scheduled through QueueConfig when the startupNotification message arrives. Read-only mode
     * and an uninitialized QueueConfig both leave nothing subscribed.
     */
    public static void startConsumers() throws Exception {
        if (Boolean.getBoolean("app.readonly.mode")) {
            LOGGER.log(Level.SEVERE, "[ZCL-Queue] Skipping the starting of consumers as server is started in RO mode");
            return;
        }
        if (QueueConfig.isInitialized()) {
            MessageListener messageListener = msg -> {
                QueueConfig.ConsumerStartTask.scheduleConsumerStartTask();
            };
            Messenger.subscribe("startupNotification", messageListener, Boolean.TRUE, null);
            LOGGER.log(Level.SEVERE, "[ZCL-Queue] Consumer startup scheduled on startupNotification MessageListener");
        }
    }

    /**
     * Delegates to QueueConfig, which holds the consumers built by load.
     */
    public static void shutdownConsumers() throws Exception {
        QueueConfig.shutdownConsumers();
    }

    /**
     * Resolves the configured processor class, checks that it implements Processor, creates it
     * through its no-argument constructor and pairs it with a validated transaction timeout. Every
     * missing or invalid setting is reported as a ZCLQueueRuntimeException naming the topic.
     */
    private static ProcessorInfo<?, ?> getProcessorInfo(String topicName, Properties properties) throws Exception {
        String processorClassName = properties.getProperty(topicName + ".consumer.processor.class");
        Class<?> processorClass = processorClassName != null ? Class.forName(processorClassName) : null;
        if (processorClass == null) {
            throw new ZCLQueueRuntimeException(ZCLQueueRuntimeException.QueueErrorCode.INVALID_PROCESSOR_CLASS_CONFIGURED, "[ZCL-Queue] Processor class not configured for topic : " + topicName);
        }
        if (!Processor.class.isAssignableFrom(processorClass)) {
            throw new ZCLQueueRuntimeException(ZCLQueueRuntimeException.QueueErrorCode.INVALID_PROCESSOR_CLASS_CONFIGURED, "[ZCL-Queue] Invalid processor class configured : " + processorClassName);
        }
        // The processor class must have a no-argument constructor; reflection failures propagate
        // as checked exceptions.
        Processor<?, ?> processor = (Processor<?, ?>) processorClass.getDeclaredConstructor().newInstance();
        String transactionTimeout = properties.getProperty(topicName + ".consumer.processor.transaction.timeout");
        if (transactionTimeout == null || transactionTimeout.isEmpty()) {
            throw new ZCLQueueRuntimeException(ZCLQueueRuntimeException.QueueErrorCode.INVALID_QUEUE_CONFIG_PROVIDED, "To start consumers, transaction timeout should be set for topic " + topicName + " in zcl-queue.properties");
        }
        int transactionTimeOutInSeconds = Integer.parseInt(transactionTimeout);
        // Accepts exactly -1 or 1 to 300 seconds. For example, 0 and 301 are rejected while -1 and
        // 300 pass.
        if (transactionTimeOutInSeconds < -1 || transactionTimeOutInSeconds > 300 || transactionTimeOutInSeconds == 0) {
            throw new ZCLQueueRuntimeException(ZCLQueueRuntimeException.QueueErrorCode.INVALID_QUEUE_CONFIG_PROVIDED, "Transaction timeout should be -1 or in range (1 to 300) for topic " + topicName + " in zcl-queue.properties");
        }
        return new ProcessorInfo<>(Objects.requireNonNull(processor), transactionTimeOutInSeconds);
    }
}
