// The app's Parse backend for local runs and tests: npm's parse-server on Debian's PostgreSQL,
// on http://127.0.0.1:1337/parse with the keys of the app's manifest (config.json).
// /photos serves the seed users' profile photos.
const express = require('express');
const { ParseServer } = require('parse-server');
const config = require('./config.json');

const serverURL = `http://127.0.0.1:${config.port}/parse`;
const api = new ParseServer({
  appId: config.appId,
  clientKey: config.clientKey,
  masterKey: config.masterKey,
  databaseURI: config.databaseURI,
  serverURL,
});

api.start().then(() => {
  const app = express();
  app.use('/parse', api.app);
  app.use('/photos', express.static(`${__dirname}/photos`));
  app.listen(config.port, '127.0.0.1', () => console.log(`parse-server on ${serverURL}`));
});
