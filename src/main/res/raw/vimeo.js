// Passes the Vimeo player's events on to the app (VideoPlayerJSInterFace), which counts watch time
// while the video plays.
(function () {
    var player = new Vimeo.Player(document.querySelector('iframe'));
    player.ready().then(function () { VideoPlayerJSInterFace.onPlayerReady(); });
    player.on('play', function () { VideoPlayerJSInterFace.onStartPlayback(); });
    player.on('pause', function () { VideoPlayerJSInterFace.onPlaybackPaused(); });
    player.on('ended', function () { VideoPlayerJSInterFace.onPlaybackEnded(); });
})();
