/*
 * Runs a streaming recognition session. Each write copies caller audio into a reused slot of a
 * ring buffer and starts a signature producer, which reads that buffer on its own single-thread
 * executor. A polling loop takes results from the matcher, filters them and sends them out. That
 * output is merged with the error results raised by writes. The factory builds the parts in a
 * fixed order: signature generator, ring buffer, producer, remote recognition chain, matcher, then
 * the session. The same producer instance is shared by the session and the matcher.
 */
package app.matching

import android.util.Log
import api.AudioSource
import api.CatalogImpl
import api.ErrorKind
import api.Outcome
import api.RecognitionError
import api.ShazamKitMatchException
import api.StreamingSession
import catalog.PreparableCatalog
import configuration.DeviceConfiguration
import configuration.StoreFrontProvider
import device.AndroidDeviceInfo
import device.StoreFrontConfigFactory
import errors.UnsupportedCatalogException
import filtering.FrequencySkewFilter
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flattenMerge
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import logging.LogConfig
import app.catalog.mapping.ArtworkUrlMapper
import app.catalog.mapping.ExceptionErrorMapper
import app.catalog.mapping.ResponseMapper
import matching.IntermissionAwareMatcher
import matching.ServiceRetryMatcher
import matching.StreamingSessionMatcher
import recognition.Catalog
import recognition.ErrorCode
import recognition.RecognitionResult
import recognition.RecognitionResult.ErrorResult
import recognition.RecognitionResult.MatchResult
import recognition.ShazamBaseUrlProvider
import recognition.RemoteClientBasedRecognitionUseCase
import recognition.RetrofitBasedRemoteRecognitionClient
import mapping.RecognitionErrorMapper
import mapping.MatchExceptionMapper
import mapping.MatchResponseMapper
import mapping.MatchItemMapper
import reporting.logError
import app.signature.SigxBasedSignatureGenerator
import recognition.TagIdGenerator
import timeline.RemoveMatchedMediaItems
import timeline.Timeline
import timeline.TimelineFactory
import filtering.OriginalMatchFallback

internal class MatcherBasedStreamingSession(
    private val catalog: Catalog,
    private val ringBuffer: RingBuffer<AudioChunk>,
    private val arrayCopyUtil: ArrayCopier,
    private val signatureProducer: SignatureProducer,
    private val streamingSessionMatcher: StreamingSessionMatcher,
    private val timelineFactory: (MatchResult) -> Timeline,
    private val filterTimeRangedMatch: (MatchResult) -> MatchResult,
    private val filterFrequencySkewedMatch: (MatchResult) -> MatchResult,
) : StreamingSession {
    /**
     * Holds no replay and one buffered slot. With no collector, an emitted error is simply lost.
     * When the slot is still full, a newer error is dropped.
     */
    private val resultsFlow = MutableSharedFlow<RecognitionResult>(
        replay = 0,
        extraBufferCapacity = 1,
        BufferOverflow.DROP_LATEST,
    )

    /**
     * The offset argument is used as the byte count. For example, offset 2048 copies bytes 0 to
     * 2047 of audioData into the start of the slot.
     */
    override fun writeAudio(audioData: ByteArray, offset: Int, timestampMs: Long) {
        if (audioData.isEmpty()) {
            // Empty input is reported as an error result rather than thrown, and the signature
            // producer is not started.
            resultsFlow.tryEmit(ErrorResult(ShazamKitMatchException(ErrorCode.PROVIDED_EMPTY_AUDIO_DATA, null), null))
            return
        }
        // Every call takes the next slot index, so successive writes fill successive positions of
        // the buffer.
        val index: Long = ringBuffer.counter.getAndIncrement()
        try {
            ringBuffer.get(index).let { audioChunk ->
                arrayCopyUtil.copy(
                    src = audioData,
                    srcPos = 0,
                    dst = audioChunk.bytes,
                    dstPos = 0,
                    length = offset,
                )
                // Chunks are reused, so the recorded length tells the reader how many bytes are
                // valid, since bytes past it may be left over from an earlier write.
                audioChunk.length = offset
                audioChunk.timestamp = timestampMs
            }
        } catch (e: InterruptedException) {
            // The interrupt flag is restored so code further up the thread can still see it.
            Thread.currentThread()
                .interrupt()
        } finally {
            // The slot is released in finally so that an interrupted get does not keep it held.
            ringBuffer.release()
        }
        // The producer is started after every write, including one whose copy was interrupted.
        signatureProducer.start(false)
    }

    override fun recognitionResults(): Flow<RecognitionResult> {
        // Lives outside channelFlow, so every collection of the returned flow shares this one
        // variable.
        var job: Job? = null
        val progressiveResultsFlow = channelFlow {
            // Runs until the collector cancels. yield gives a cancellation point and lets the
            // launched timeline jobs run between polls.
            while (true) {
                yield()
                // A null from the matcher sends nothing this pass.
                streamingSessionMatcher.collectMatch()?.let { r ->
                    // Only the timeline of the latest result keeps sending delayed results.
                    job?.cancel()
                    // Launched in the channelFlow scope, so the job ends with the collection. An
                    // error result also launches an empty job, which still cancels the previous
                    // match's timeline.
                    job = launch {
                        if (r is MatchResult) {
                            timelineFactory(r).delayedResults()
                                .collect { mutatedMatchResult ->
                                    if (LogConfig.enabled) {
                                        Log.i("ShazamKit", "Delayed MatchResult")
                                    }
                                    send(mutatedMatchResult)
                                }
                        }
                    }

                    // The time-range filter runs first, and the frequency-skew filter then works
                    // on its output.
                    when (r) {
                        is MatchResult -> filterFrequencySkewedMatch(filterTimeRangedMatch(r))

                        else -> r
                    }.let { transformedResults ->
                        send(transformedResults)
                    }
                    // The producer is flushed after each non-null result.
                    signatureProducer.flush()
                }
            }
        }

        // flattenMerge(2) collects both flows at once, so results and write errors arrive in no
        // fixed order relative to each other.
        return flowOf(resultsFlow, progressiveResultsFlow)
            .flattenMerge(2)
    }

    /**
     * Stops the producer that runs on the executor made in create.
     */
    fun finalize() {
        this.signatureProducer.stop()
    }

    companion object {
        internal suspend fun create(
            catalog: Catalog,
            audioSource: AudioSource,
            chunkSize: Int,
        ): Outcome<RecognitionError, StreamingSession> {
            // A generator failure is returned to the caller unchanged, before any buffer is
            // allocated.
            val signatureGeneratorResult = withContext(Dispatchers.Default) {
                SigxBasedSignatureGenerator.create(audioSource)
            }
            val signatureGeneratorSuccess = when (signatureGeneratorResult) {
                is Outcome.Failure -> return signatureGeneratorResult
                is Outcome.Success -> signatureGeneratorResult
            }

            // The size is in bytes. For example, bufferSize 4096 gives 24576 bytes, and with
            // chunkSize 2048 that makes 12 slots.
            val ringBufferSize = audioSource.bufferSize() * 3 * 2
            // runCatching catches any Throwable. So an OutOfMemoryError, or a division by a
            // chunkSize of 0, becomes a failure here.
            val ringBufferResult = runCatching {
                withContext(Dispatchers.Default) {
                    RingBuffer(
                        object : ElementFactory<AudioChunk> {
                            override fun create(): AudioChunk = AudioChunk(chunkSize)
                        },
                        ringBufferSize / chunkSize,
                    )
                }
            }.onFailure { throwable -> throwable.logError() }
            ringBufferResult.onFailure { e ->
                val errorKind = when (e) {
                    is OutOfMemoryError -> ErrorKind.OUT_OF_MEMORY
                    else -> ErrorKind.ERROR_LOADING_SHAZAM_CORE
                }
                // Returns from create at once, so the rest of the setup never runs.
                return Outcome.Failure(RecognitionError(errorKind, e))
            }
            // The buffer is reset before first use, so the first writeAudio takes index 0.
            val ringBuffer = ringBufferResult.getOrThrow()
                .also { ringBuffer ->
                    ringBuffer.active = true
                    ringBuffer.counter.set(0L)
                    ringBuffer.generation++
                }

            val signatureGenerator = signatureGeneratorSuccess.value
            val ringBufferReader = RingBufferReader(ringBuffer)
            // Each session gets its own single-thread executor for producing signatures.
            val executor: ExecutorService = Executors.newSingleThreadExecutor()
            val signatureProducer: SignatureProducer = SignatureStreamer(
                executor,
                signatureGenerator,
                ringBufferReader,
                catalog,
            )
            (catalog as? PreparableCatalog)?.prepare()

            // Unlike the earlier failures, this one is thrown, and it comes after the executor and
            // producer already exist.
            if (catalog !is CatalogImpl) {
                throw UnsupportedCatalogException("Unsupported Catalog")
            }
            val developerTokenProvider = catalog.developerTokenProvider
            val locale: Locale = catalog.locale

            // The device info and the catalog's locale feed the store front provider, which the
            // remote client uses.
            val deviceConfiguration = DeviceConfiguration(AndroidDeviceInfo, locale)
            val baseUrlProvider = ShazamBaseUrlProvider()
            val storeFrontProvider = StoreFrontProvider(
                deviceConfiguration,
                StoreFrontConfigFactory.create(),
            )
            val remoteClient = RetrofitBasedRemoteRecognitionClient(
                baseUrlProvider,
                developerTokenProvider,
                storeFrontProvider,
                ExceptionErrorMapper,
            )
            val recognitionUseCase = RemoteClientBasedRecognitionUseCase(
                remoteClient,
                ResponseMapper(ArtworkUrlMapper),
                RecognitionErrorMapper,
            )
            // Wraps the remote recognition use case together with the same signature generator the
            // producer uses.
            val retryMatcher = ServiceRetryMatcher(
                signatureGenerator,
                recognitionUseCase,
                MatchResponseMapper(MatchItemMapper()),
                MatchExceptionMapper,
                TagIdGenerator,
                catalog,
            )
            // Receives the same producer instance that the session writes to and flushes.
            val streamingSessionMatcher = IntermissionAwareMatcher(
                catalog,
                retryMatcher,
                signatureProducer,
                Dispatchers.Default,
            )

            // Each filter gets its own OriginalMatchFallback instance.
            val session = MatcherBasedStreamingSession(
                catalog = catalog,
                ringBuffer = ringBuffer,
                arrayCopyUtil = DefaultArrayCopier,
                signatureProducer = signatureProducer,
                streamingSessionMatcher = streamingSessionMatcher,
                timelineFactory = TimelineFactory(),
                filterTimeRangedMatch = RemoveMatchedMediaItems(OriginalMatchFallback()),
                filterFrequencySkewedMatch = FrequencySkewFilter(OriginalMatchFallback()),
            )
            // The session is returned only after every step above has succeeded.
            return Outcome.Success(session)
        }
    }
}
